/*
 * Drives a bottom menu of five tabs. Clicking a tab's layout records one action with the
 * activity's ads manager and then asks the activity to show the matching fragment. The tab given
 * to the constructor is stored as the selected one. refresh() gives that tab its active icon and a
 * visible bar, gives every other tab its inactive icon and a hidden bar, and shows how many
 * podcasts the activity's podcast cache lists as downloaded. The constructor finds every view
 * before it calls refresh(), because refresh() touches each icon, each bar and the counter.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;

public class MenuBar {

    /**
     * Each of the five values has its own block in refresh(), which draws that tab as active when
     * it equals the selected tab.
     */
    public enum Tab {
        AJOUT, LIST, SEARCH, SETTING, DOWNLOAD
    }

    GestionActivity activity;
    /**
     * Set once in the constructor and not changed anywhere in this class, so every refresh()
     * redraws the same selection.
     */
    private Tab selected;

    View root;

    private RelativeLayout listLayout, settingLayout, downloadLayout, addLayout, searchLayout;
    private ImageView listIcon, settingIcon, downloadIcon, addIcon, searchIcon;
    private TextView likedCount;
    /**
     * Thin indicator views under each tab. refresh() hides them with INVISIBLE rather than GONE,
     * so a hidden bar keeps its space and the menu layout does not shift when the selection
     * changes.
     */
    private View listBar, settingBar, addBar, downloadBar, searchBar;

    public MenuBar(View root, GestionActivity activity, Tab selected) {
        this.activity = activity;
        this.selected = selected;
        this.root = root;

        this.listLayout = root.findViewById(R.id.menu_rl_list);
        this.settingLayout = this.root.findViewById(R.id.menu_rl_setting);
        this.downloadLayout = this.root.findViewById(R.id.menu_rl_download);
        this.addLayout = this.root.findViewById(R.id.menu_rl_ajouter);
        this.searchLayout = this.root.findViewById(R.id.menu_rl_search);
        this.listIcon = this.root.findViewById(R.id.menu_iv_list);
        this.settingIcon = this.root.findViewById(R.id.menu_iv_setting);
        this.downloadIcon = this.root.findViewById(R.id.menu_iv_download);
        this.addIcon = this.root.findViewById(R.id.menu_iv_ajouter);
        this.searchIcon = this.root.findViewById(R.id.menu_iv_search);
        this.likedCount = this.root.findViewById(R.id.menu_iv_liked_nb);
        this.listBar = this.root.findViewById(R.id.menu_iv_list_active_bar);
        this.settingBar = this.root.findViewById(R.id.menu_iv_setting_active_bar);
        this.addBar = this.root.findViewById(R.id.menu_iv_ajouter_active_bar);
        this.downloadBar = this.root.findViewById(R.id.menu_iv_download_active_bar);
        this.searchBar = this.root.findViewById(R.id.menu_iv_search_active_bar);

        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rien, permet d'éviter les clicks sur l'arrière plan
            }
        });

        // Every tab handler calls addAction() before switching fragments. A tap on the tab that is
        // already selected is counted too, since no handler checks selected.
        this.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adsManager.addAction();
                activity.showHomeFragment();
            }
        });

        this.settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adsManager.addAction();
                activity.showParametreFragment();
            }
        });

        this.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adsManager.addAction();
                activity.showAddFragment();
            }
        });

        this.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adsManager.addAction();
                activity.showDownloadedFragment();
            }
        });

        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adsManager.addAction();
                activity.showSearchFragment();
            }
        });

        // Draws the initial selection and the downloaded count once all views and click handlers
        // are in place.
        refresh();
    }

    public void refresh() {
        // enlever la selection des autres
        if (selected.equals(Tab.LIST)) {
            listIcon.setImageResource(R.mipmap.liste_bleu);
            listBar.setVisibility(View.VISIBLE);
        } else {
            listIcon.setImageResource(R.mipmap.liste_gris);
            listBar.setVisibility(View.INVISIBLE);
        }

        if (selected.equals(Tab.SETTING)) {
            settingIcon.setImageResource(R.mipmap.settings_menu_bleu);
            settingBar.setVisibility(View.VISIBLE);
        } else {
            settingIcon.setImageResource(R.mipmap.settings_menu);
            settingBar.setVisibility(View.INVISIBLE);
        }

        if (selected.equals(Tab.AJOUT)) {
            addIcon.setImageResource(R.mipmap.menu_add_on);
            addBar.setVisibility(View.VISIBLE);
        } else {
            addIcon.setImageResource(R.mipmap.menu_add_off);
            addBar.setVisibility(View.INVISIBLE);
        }

        // The download tab also tints the downloaded count text blue when active and grey
        // otherwise, so the counter follows that tab's state.
        if (selected.equals(Tab.DOWNLOAD)) {
            downloadIcon.setImageResource(R.mipmap.menu_dld_on);
            downloadBar.setVisibility(View.VISIBLE);
            likedCount.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
        } else {
            downloadIcon.setImageResource(R.mipmap.menu_dld_off);
            downloadBar.setVisibility(View.INVISIBLE);
            likedCount.setTextColor(ContextCompat.getColor(activity, R.color.gris_menu_inactif));
        }

        if (selected.equals(Tab.SEARCH)) {
            searchIcon.setImageResource(R.mipmap.menu_search_on);
            searchBar.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setImageResource(R.mipmap.menu_search_off);
            searchBar.setVisibility(View.INVISIBLE);
        }

        // The count is the length of the cache's downloaded-podcast array at the moment refresh()
        // runs. It changes on screen only when refresh() is called again after the download list
        // changes.
        likedCount.setText(String.valueOf(activity.podcastCache.getDownloads().podcastDownloadeds.length));
    }
}
