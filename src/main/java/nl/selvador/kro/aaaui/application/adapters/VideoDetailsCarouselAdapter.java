/*
 * Pages video detail fragments: the page count follows the list size, but each page gets only its
 * position, so the fragment has to look up its video by index.
 */
package nl.selvador.kro.aaaui.application.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaaui.application.fragments.VideoDetailsItemFragment;

public class VideoDetailsCarouselAdapter extends FragmentPagerAdapter
{
  private List<VideoItem> mVideoDetailsItems;

  public VideoDetailsCarouselAdapter(FragmentManager fm, List<VideoItem> videoDetailsItems)
  {
    super(fm);

    // Held by reference, so additions or removals in the caller's list show up in getCount.
    mVideoDetailsItems = videoDetailsItems;
  }

  @Override
  public Fragment getItem(int position)
  {
    return VideoDetailsItemFragment.newInstance(position);
  }

  @Override
  public int getCount()
  {
    return mVideoDetailsItems.size();
  }
}
