/*
 * Serves the owner's prebuilt page fragments to the pager; the page count is the length of
 * owner.pages.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TimetablePagerAdapter extends FragmentPagerAdapter {
    final TimetableFragment owner;
    public TimetablePagerAdapter(TimetableFragment host, FragmentManager fm){
        super(fm);
        this.owner = host;
    }

    @Override
    public int getCount(){
        return owner.pages.length;
    }

    @Override
    public Fragment getItem(int position){
        Fragment f;
        Bundle args = new Bundle();
        args.putInt("dianum", owner.diaNumber);
        // Positions 0 to 3 return the stored fragment, and any other position returns null. Only
        // pages 1 and 2 get arguments: the dia number plus the outbound or inbound layout id, so
        // position 2 receives fragmentid inbound_fragment.
        f=(position>=0&&position<=3) ? owner.pages[position] : null;

        switch(position){
            case 1:
                args.putInt("fragmentid", R.layout.outbound_fragment);
                f.setArguments(args);
                break;
            case 2:
                args.putInt("fragmentid",R.layout.inbound_fragment);
                f.setArguments(args);
                break;
            default: break;
        }
        return f;
    }
}
