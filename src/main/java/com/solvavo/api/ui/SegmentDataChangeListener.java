/*
 * Relays a segment data change in two ways: a flex-parent data listener gets a placeholder label
 * update, and if the segment has a target, a message with what 7 carries the target, the segment,
 * the section id and the remove flag to the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class SegmentDataChangeListener implements SegmentAdapter.SegmentDataListener {

    private SegmentWidget segment;

    SegmentDataChangeListener(SegmentWidget segment) {
        this.segment = segment;
    }

    @Override
    public final void onDataChanged(String sectionId, boolean isRemove) {
        // Only in a flex parent with a data listener and a change holder; the label placeholder
        // is a single space.
        if (this.segment.isParentTypeFlex() && (null != this.segment.dataListener) && (null != this.segment.mSegUIWidgetDataChangeHolder)) {
            LuaTable newData = new LuaTable();
            newData.setTable(LuaWidget.ATTR_WIDGET_LABEL, " ");
            this.segment.dataListener.onSegmentDataChanged(this.segment, this.segment.mSegUIWidgetDataChangeHolder, newData);
        }

        // Without a target there is nothing to notify, so the message step is skipped.
        if (this.segment.target == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = this.segment.target;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key0", this.segment);
        // key1 is the section id, and key2 tells whether the change was a removal.
        bundle.putString("key1", sectionId);
        bundle.putBoolean("key2", isRemove);
        msg.setData(bundle);
        KonyMain.getActivityContext();
        KonyMain.getHandler().sendMessage(msg);
    }
}
