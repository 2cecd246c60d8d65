/*
 * Supplies tip pages to a pager, one fragment per list entry, each built from its index and the
 * TipItem at that index.
 */
package nl.selvador.kro.aaaui.application.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaaui.application.fragments.TipItemFragment;

public class TipsCarouselAdapter extends FragmentPagerAdapter
{
  private List<TipItem> mTips;

  public TipsCarouselAdapter(FragmentManager fm, List<TipItem> tips)
  {
    super(fm);

    mTips = tips;
  }

  @Override
  public Fragment getItem(int position)
  {
    // The tip object is handed to the fragment along with its position.
    return TipItemFragment.newInstance(position, mTips.get(position));
  }

  @Override
  public int getCount()
  {
    return mTips.size();
  }

  public void clear()
  {
    // Empties the caller's own list, since it is held by reference.
    mTips.clear();
  }
}
