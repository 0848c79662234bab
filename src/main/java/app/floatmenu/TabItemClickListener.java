/*
 * Handles a tap on one menu tab. It updates the owning FloatMenuView's tab indexes, clears the
 * item's new flag and reports its red point. It then builds and loads the tab's H5 URL and sends a
 * click report. Tab duration timing restarts only when the tab title changes. All tab state lives
 * in FloatMenuView fields that this listener reads and writes directly.
 */
package app.floatmenu;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.icon.RedPointReporter;
import app.icon.Reporter;
import app.report.ReportCategory;
import app.report.ReportType;
import app.util.UrlUtils;

class TabItemClickListener
  implements View.OnClickListener
{
  final FloatMenuView owner;
  final int position;
  final IconItemView tabView;
  final MenuItem menuItem;
  
  TabItemClickListener(FloatMenuView paramFloatMenuView, int paramInt, IconItemView paramIconItemView, MenuItem paramMenuItem)
  {
    owner = paramFloatMenuView;
    position = paramInt;
    tabView = paramIconItemView;
    menuItem = paramMenuItem;
  }
  
  public void onClick(View paramView)
  {
    owner.currentTabIndex = position;
    // switchTab gets the new index and the previous one; lastTabIndex is overwritten only
    // afterwards, so the switch still sees the previous tab.
    owner.switchTab(tabView, owner.currentTabIndex, owner.lastTabIndex);
    owner.lastTabIndex = position;
    menuItem.setNew(false);
    RedPointReporter.report(menuItem.getId(), menuItem.getLastTs());
    String jumpUrl = menuItem.getJumpUrl();
    // The jump URL is trimmed only when non-empty, so null or empty passes through unchanged. The
    // appended query sets isPreloadUrl=0 and adds the item's uniq_id and its title encoded by
    // encodeUrlComponent.
    String url = UrlUtils.appendParams(!TextUtils.isEmpty(jumpUrl) ? jumpUrl.trim() : jumpUrl,
        "isPreloadUrl=0&uniq_id=" + menuItem.getUniqId() + "&tabName=" + UrlUtils.encodeUrlComponent(menuItem.getTitle()));
    owner.loadedUrl = url;
    owner.loadH5Url(url);
    Reporter.ReportBuilder report = new Reporter.ReportBuilder();
    report.setEventId("YSDK_Icon_ITEM_ONCLICK");
    report.setStatus(0);
    report.setAction("click");
    Map<String, String> extras = new HashMap<>();
    extras.put("iconName", menuItem.getTitle());
    extras.put("loadH5", String.valueOf(url));
    extras.put("tab_source", String.valueOf(menuItem.getTabSource()));
    extras.put("redpoint_status", menuItem.isRedPoint() ? "1" : "0");
    report.setExtras(extras);
    report.setCategory(ReportCategory.FloatWindow);
    report.setPosition(String.valueOf(position));
    // A random UUID with its hyphens removed, leaving 32 hexadecimal characters.
    report.setTraceId(UUID.randomUUID().toString().replace("-", ""));
    report.setType(ReportType.Click);
    report.setSource("floatTab");
    Reporter.report(report);
    // The outgoing tab's duration is reported before the name and start time are replaced; tapping
    // the tab already shown leaves its timer running.
    if (!owner.currentTabName.equals(menuItem.getTitle()))
    {
      owner.reportTabDuration();
      owner.currentTabName = menuItem.getTitle();
      owner.tabShowStartTime = System.currentTimeMillis();
    }
  }
}
