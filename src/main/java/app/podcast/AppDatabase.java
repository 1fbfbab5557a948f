package app.podcast;

import android.content.Context;

import app.toolkit.DatabaseOpener;

/**
 * One database per install, named after the package, e.g. "fun.fenralio.gtm.db".
 */
public class AppDatabase extends DatabaseOpener {

	public AppDatabase(Context context) {

		super(context, context.getPackageName() + ".db");
	}
}
