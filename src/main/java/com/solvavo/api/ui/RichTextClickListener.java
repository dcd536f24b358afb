/*
 * Handles taps on a rich text widget by looking up its context table and, while recording, sending
 * a richtext click event with that table to the automation VM.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import automation.AutomationController;

final class RichTextClickListener
  implements View.OnClickListener
{
  private RichText richText;
  
  RichTextClickListener(RichText richText)
  {
    this.richText = richText;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Stays null when the widget has no context provider; the lookup runs on every click, whether
    // or not anything is recorded.
    LuaTable contextTable = this.richText.contextProvider != null ? this.richText.contextProvider.getContextTable(this.richText.contextKey, true) : null;
    // Clicks are only reported while the automation recorder is active in debug builds.
    if ((KonyMain.DEBUG) && (AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING))
    {
      HashMap eventInfo = new HashMap<>();
      eventInfo.put("widgetType", "richtext");
      eventInfo.put("ActionType", "click");
      KonyApplication.getAutomationVM().sendWidgetEvent(eventInfo, this.richText, contextTable);
    }
  }
}
