/*
 * Pages tip detail fragments: the page count follows the size of the given list, but each page is
 * built from its position alone, so the fragment must find its tip by index.
 */
package nl.selvador.kro.aaaui.application.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaaui.application.fragments.TipDetailsItemFragment;

public class TipDetailsCarouselAdapter extends FragmentPagerAdapter
{
  private List<TipItem> mTipDetailsItems;

  public TipDetailsCarouselAdapter(FragmentManager fm, List<TipItem> tipDetailsItems)
  {
    super(fm);

    // Held by reference, so later changes to the caller's list change getCount.
    mTipDetailsItems = tipDetailsItems;
  }

  @Override
  public Fragment getItem(int position)
  {
    return TipDetailsItemFragment.newInstance(position);
  }

  @Override
  public int getCount()
  {
    return mTipDetailsItems.size();
  }
}
