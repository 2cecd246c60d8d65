/*
 * Supplies video pages to a pager; the list only sets the page count, while each fragment receives
 * just its index.
 */
package nl.selvador.kro.aaaui.application.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaaui.application.fragments.VideoItemFragment;

public class VideosCarouselAdapter extends FragmentPagerAdapter
{
  private List<VideoItem> mVideos;

  public VideosCarouselAdapter(FragmentManager fm, List<VideoItem> videos)
  {
    super(fm);

    mVideos = videos;
  }

  @Override
  public Fragment getItem(int position)
  {
    return VideoItemFragment.newInstance(position);
  }

  @Override
  public int getCount()
  {
    return mVideos.size();
  }

  public void clear()
  {
    // Clears the caller's list itself, because the adapter keeps the same reference.
    mVideos.clear();
  }
}
