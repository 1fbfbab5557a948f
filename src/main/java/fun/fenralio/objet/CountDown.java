/*
 * Splits a span of seconds into month, day, hour, minute and second counts and turns them into
 * localized text: either an elapsed phrase naming a single unit, or a duration string. Both text
 * methods read the stored fields, so calculateCountDownForNbSec or the setters must run first.
 * Until then every field is zero, and both methods return an empty string.
 */
package fun.fenralio.objet;

import android.content.Context;

import fun.fenralio.gtm.R;

public class CountDown {

    private int MONTH = 0;
    private int DAYS = 0;
    private int HOURS = 0;
    private int MIN = 0;
    private int SEC = 0;

    public void calculateCountDownForNbSec(long timeSec) {
        // Months are counted as 30 days; e.g. 2,678,400 seconds (31 days) gives MONTH = 1.
        MONTH = (int) Math.floor(timeSec / (60 * 60 * 24 * 30));
        // DAYS is the total of whole days, not the remainder after months, so 31 days gives DAYS =
        // 31 alongside MONTH = 1.
        DAYS = (int) Math.floor(timeSec / (60 * 60 * 24));
        // HOURS, MIN and SEC are remainders within the next larger unit; 90,061 seconds gives 1
        // day, 1 hour, 1 minute and 1 second.
        HOURS = (int) Math.floor((timeSec % (60 * 60 * 24)) / (60 * 60));
        MIN = (int) Math.floor((timeSec % (60 * 60)) / (60));
        SEC = (int) Math.floor((timeSec % 60));
    }

    public int getDAYS() {
        return DAYS;
    }

    public int getHOURS() {
        return HOURS;
    }

    public int getMIN() {
        return MIN;
    }

    public int getMONTH() {
        return MONTH;
    }

    public int getSEC() {
        return SEC;
    }


    /**
     * Only the largest nonzero unit is shown, tested in the order month, day, hour, minute,
     * second; when all are zero the result is an empty string.
     */
    public String getTextAffichage(Context context) {
        String texte = "";
        if (MONTH > 0)
            texte = context.getString(R.string.il_y_a_mois, String.valueOf(MONTH));
        else if (DAYS > 0)
            texte = context.getString(R.string.il_y_a_jours, String.valueOf(DAYS));
        else if (HOURS > 0)
            texte = context.getString(R.string.il_y_a_heures, String.valueOf(HOURS));
        else if (MIN > 0)
            texte = context.getString(R.string.il_y_a_minutes, String.valueOf(MIN));
        else if (SEC > 0) {
            texte = context.getString(R.string.il_y_a_secondes, String.valueOf(SEC));
        }

        return texte;
    }

    public String getTextAffichageDuree(Context context) {
        String texte = "";
        // DAYS already counts every whole day, months included. With DAYS = 1 and HOURS = 2 it
        // gives 26.
        int h = (DAYS*24)+(HOURS);

        if (h > 0)
            texte = context.getString(R.string.duree_h, String.valueOf(h))+" ";
        if (MIN > 0)
            texte += context.getString(R.string.duree_m, String.valueOf(MIN))+" ";
        // Seconds are appended as a bare number, with no unit string and no trailing space.
        if (SEC > 0)
            texte += String.valueOf(SEC);


        return texte;
    }

    public void setDAYS(int DAYS) {
        this.DAYS = DAYS;
    }

    public void setHOURS(int HOURS) {
        this.HOURS = HOURS;
    }

    public void setMIN(int MIN) {
        this.MIN = MIN;
    }

    public void setMONTH(int MONTH) {
        this.MONTH = MONTH;
    }

    public void setSEC(int SEC) {
        this.SEC = SEC;
    }
}
