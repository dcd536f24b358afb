/*
 * Routes link taps in a rich text view either to the widget's onClick callback, through a message
 * to the KonyMain handler, or to KonyMain's URL opener.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

final class RichTextLinkListener
  implements RichTextView.OnLinkClickListener
{
  private RichText richText;
  
  RichTextLinkListener(RichText richText)
  {
    this.richText = richText;
  }
  
  @Override
  public final void onLinkClick(View view, String text, String href)
  {
    LuaTable contextTable = null;
    if (this.richText.contextProvider != null) {
      contextTable = this.richText.contextProvider.getContextTable(this.richText.contextKey, true);
    }
    // LuaNil.nil, not Java null, marks that no callback is set.
    Object callback = this.richText.getTable(RichText.ON_CLICK);
    if (callback != LuaNil.nil)
    {
      // The callback is posted to the script thread, not run here; the bundle carries widget, link
      // text, href and context.
      Message message = Message.obtain();
      message.what = 1;
      message.obj = callback;
      Bundle bundle = new Bundle();
      bundle.putSerializable("key0", this.richText);
      bundle.putString("key1", text);
      Serializable hrefTable = null;
      if (href != null)
      {
        // Wraps href as a table with a single href entry, so a link to "page.html" arrives as
        // {href = "page.html"}.
        LuaTable linkTable = new LuaTable(2, 0);
        hrefTable = linkTable;
        linkTable.setTable("href", href);
      }
      // A null href is sent as LuaNil.nil, so key2 is always present, while key3 is added only
      // when a context table was found.
      bundle.putSerializable("key2", href == null ? LuaNil.nil : hrefTable);
      if (contextTable != null) {
        bundle.putSerializable("key3", contextTable);
      }
      message.setData(bundle);
      KonyMain.getActivityContext();
      KonyMain.getHandler().sendMessage(message);
      // Returning here keeps a link that has a callback from also being opened.
      return;
    }
    // Without a click callback the link is handed to KonyMain directly.
    KonyMain.openUrl(href);
  }
}
