/*
 * Parses HTML into spans and replaces every URLSpan with a ClickableSpan over the same range. That
 * span forwards the link text and URL to the current listener, so the link is reported rather than
 * opened by the span.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A RichText's view: its HTML text, whose links go to the link listener (with the link's text
 * and href) instead of opening by themselves.
 */
public class RichTextView extends TextView {
    /** Hears a tap on a link. */
    public interface OnLinkClickListener {
        void onLinkClick(View view, String text, String href);
    }

    private OnLinkClickListener linkListener;

    public RichTextView(Context context) {
        super(context);
        // LinkMovementMethod is what lets clickable spans receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    void setOnLinkClickListener(OnLinkClickListener listener) {
        linkListener = listener;
    }

    void setHtml(String html) {
        // The text is copied into a builder so its spans can be removed and replaced.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The bounds and text are read before the URLSpan is removed, and the new span covers
            // the same range.
            final String linkText = text.subSequence(start, end).toString();
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so one set after setHtml still hears
                    // links; with none, the tap does nothing here.
                    if (linkListener != null) {
                        linkListener.onLinkClick(view, linkText, link.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
