/*
 * Supplies the forecast pages to a ViewPager from fragment and data lists owned by TQYBActivity.
 * The lists are held by reference, so changes made there appear after notifyDataSetChanged.
 * getItem hands out the prebuilt fragments instead of creating new ones, and every data change
 * rebuilds all pages.
 */
package com.synero.fjfxt_v2.tqyb;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.synero.common.androidutils.LogUtils;

/**
 * 功能概要: 新版天气预报的ViewPager适配器
 * 
 */
public class TQYBAdapter extends FragmentStatePagerAdapter {

  /** 碎片管理器 */
  FragmentManager mFm;
  /** 存放的碎片列表 */
  private ArrayList<Fragment> mlist;
  /** 存放的数据 */
  ArrayList<ArrayList<TQModel>> mTqList;

  /**
   * 默认构造函数
   */
  public TQYBAdapter(FragmentManager fm, ArrayList<Fragment> list, ArrayList<ArrayList<TQModel>> tqList) {
    super(fm);
    mFm = fm;
    mlist = list;
    mTqList = tqList;
  }

  /**
   * Return the Fragment associated with a specified position.
   */
  @Override
  public Fragment getItem(int position) {
    // The position must be below getCount, which is the size of the shared list.
    Fragment fmt = mlist.get(position);
    LogUtils.d("show",
        "getItem:position="+position+",fragment:"+fmt.getClass().getName()+",fragment.tag="+fmt.getTag());
    return fmt;
  }

  /**
   * Return the number of views available.
   */
  @Override
  public int getCount() {
    return mlist == null ? 0 : mlist.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The cast requires fragmentList to hold only TQYBFragment instances.
    TQYBFragment fmt = (TQYBFragment) super.instantiateItem(container, position);
    LogUtils.d("show","instantiateItem:position="+position+",fragment:"+fmt.getClass().getName()+",fragment.tag="+fmt.getTag());
    return fmt;
  }

  /**
   * 始终返回 POSITION_NONE，数据变化时重建所有页面
   */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

}
