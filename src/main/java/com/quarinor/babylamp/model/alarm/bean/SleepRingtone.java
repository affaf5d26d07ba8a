/*
 * Describes one sleep ringtone choice that can be stored through LitePal. It holds an icon
 * resource id, a label, a raw sound resource id, a selector resource id and whether the choice is
 * selected. Getters and setters pass values through unchecked.
 */
package com.quarinor.babylamp.model.alarm.bean;

import org.litepal.crud.DataSupport;

public class SleepRingtone extends DataSupport{
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, so it stays null until the six-argument constructor or setId supplies a value,
     * unlike the int fields that start at 0.
     */
    private Long id;
    private int iconResId = 0;
    private String text = "";
    private int rawResId = 0;
    private boolean selected = false;
    /**
     * Has no initializer and so starts at 0, like iconResId and rawResId.
     */
    private int selectorResId;

    public SleepRingtone() {}
    /**
     * Leaves id null and selected false.
     */
    public SleepRingtone(int iconResId, String text, int rawResId, int selectorResId) {
        this.iconResId = iconResId;
        this.text = text;
        this.rawResId = rawResId;
        this.selectorResId = selectorResId;
    }

    public SleepRingtone(Long id, int iconResId, String text, int rawResId, int selectorResId, boolean selected) {
        this.id = id;
        this.iconResId = iconResId;
        this.text = text;
        this.rawResId = rawResId;
        this.selectorResId = selectorResId;
        this.selected = selected;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Long getId() {
        return id;
    }

    public int getRawResId() {
        return rawResId;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getSelectorResId() {
        return selectorResId;
    }

    public String getText() {
        return text;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRawResId(int rawResId) {
        this.rawResId = rawResId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectorResId(int selectorResId) {
        this.selectorResId = selectorResId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
