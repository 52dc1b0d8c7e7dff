/*
 * Dispatches taps on the menu list to the owning TimetableFragment and its MainActivity. The
 * favorite row first has every existing page write its view position into the table settings. It
 * then copies those settings into the fragment's favorite state and opens FavoriteDialog only for
 * file types 1, 2, 5 and 6. The save rows hand off to SaveAsDialog or to the owner's saveDia, and
 * the remaining rows call methods on the activity.
 */
package info.oblatia.tetsutomodiaviewer;

import android.support.v4.app.FragmentManager;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final TimetableFragment owner;

    MenuItemClickListener(TimetableFragment host){
        this.owner = host;
    }
    /**
     * Rows are 0 favorite, 1 open menu, 2 save as, 3 save and 4 change mode; other positions do
     * nothing. ListItemAdapter.isEnabled uses the same indices.
     */
    @Override public void onItemClick( AdapterView parent, View v, int position, long id){
        FragmentManager fragmentManager;
        MainActivity activity;

        switch(position) {
            case 0: { // favorite
                // Null slots in pages are skipped; the rest save their state before the settings are copied
                // into the favorite state.
                for (int i = 0; i < owner.pages.length; i++) {
                    if (owner.pages[i] != null)
                        owner.pages[i].saveViewSettings();
                }
                ViewSettings settings = owner.getDiaData().getSettings();
                owner.state.setSettings(settings.copy());
                // The favorite's diaFile is set to the current data path, replacing whatever value
                // the copied settings held.
                owner.state.getSettings().diaFile = owner.diaData.stationName;
                File srcfile;
                try {
                    srcfile = new File(owner.getDiaData().stationName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // For other file types the favorite state is still updated, but no dialog is
                // shown.
                switch (AppUtils.getFileType(srcfile.getName())) {
                    case 1:
                    case 2:
                    case 5:
                    case 6: {
                        String name = srcfile.getName();
                        // The extension is dropped: for "line.ttd" the base is "line", and the
                        // name becomes the favorites path, "/", a 14-digit Tokyo timestamp and
                        // "_line.ttf"; Time months are zero-based, hence +1.
                        String datfile = name.substring(0, name.lastIndexOf("."));
                        Time ctime = new Time("Asia/Tokyo");
                        ctime.setToNow();
                        datfile = String.format("%04d%02d%02d%02d%02d%02d_%s.ttf", ctime.year, ctime.month + 1, ctime.monthDay, ctime.hour, ctime.minute, ctime.second, datfile);
                        owner.state.setName(((MainActivity) owner.getActivity()).getFavoritesPath() + "/" + datfile);
                        // The dialog title falls back to currentName when the subtitle is empty.
                        if (owner.getDiaData().subtitle.equals(""))
                            owner.state.setTitle(owner.getDiaData().currentName);
                        else
                            owner.state.setTitle(owner.getDiaData().subtitle);
                        fragmentManager = owner.getActivity().getSupportFragmentManager();
                        FavoriteDialog frag = FavoriteDialog.newInstance(owner);
                        frag.show(fragmentManager, "FavoriteDialog");
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1: {
                activity = (MainActivity) owner.getActivity();
                activity.openMenu();
                break;
            }
            case 2: { // save as

                fragmentManager = owner.getActivity().getSupportFragmentManager();
                // Save as starts in the activity's data path with an empty suggested name.
                SaveAsDialog.newInstance(owner, ((MainActivity) owner.getActivity()).getDataPath(), "").
                        show(fragmentManager, "SaveAsDialog");

                break;
            }
            case 3: { // save
                // Save splits the current path into parent directory and file name, then closes
                // the drawer.
                File file = new File(owner.getDiaData().stationName);
                // For "/d/a.ttd" this passes mode 1, directory "/d" and name "a.ttd".
                owner.saveDia(1, file.getParent(), file.getName());
                owner.closeDrawer();
                break;
            }
            case 4: {
                activity = (MainActivity) owner.getActivity();
                activity.changeMode();
                break;
            }
            default:
                break;
        }
    }
}
