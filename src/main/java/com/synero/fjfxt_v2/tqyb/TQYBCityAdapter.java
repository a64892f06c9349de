/*
 * Supplies city rows to a wheel view from a JSON array of city objects. Each row shows the
 * object's stnm text, getItemValue returns its areacode, and each row view carries its JSON object
 * as a tag.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;

public class TQYBCityAdapter extends AbstractWheelTextAdapter {
  /** 城市数据 */
  private JSONArray mSon;

  /**
   * 默认的构造函数
   * 
   * @param context
   */
  protected TQYBCityAdapter(Context context, JSONArray son) {
    super(context, R.layout.tqyb_city_item, R.id.tvCity);
    mSon = son;
  }

  @Override
  public int getItemsCount() {
    // A null array counts as no rows.
    if (mSon == null)
      return 0;
    return mSon.length();
  }

  /**
   * 获取value
   * 
   * @param position
   * @return
   */
  public String getItemValue(int position) {
    return mSon.optJSONObject(position).optString("areacode", "");
  }

  @Override
  public View getItem(int index, View cachedView, ViewGroup parent) {
    View view = super.getItem(index, cachedView, parent);
    // The tag lets a handler read the chosen city's JSON object straight from the row view.
    view.setTag(mSon.optJSONObject(index));
    return view;
  }

  @Override
  protected CharSequence getItemText(int index) {
    return mSon.optJSONObject(index).optString("stnm", "");
  }
}
