/*
 * Persists one watch widget as a row of the WatchWidgets table through ActiveAndroid's Model.
 * Several constructors fill different subsets of the fields; fields a constructor leaves out keep
 * Java defaults, apart from enable, which starts true. getIdentify joins package and widget class
 * into one string, and toString lists every column.
 */
package com.normezo.watch.companion.app;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchWidgets")
public class WatchWidget extends Model implements Cloneable {
    @Column(name = "PackageName")
    public String packageName;
    @Column(name = "WidgetClass")
    public String widgetClass;
    @Column(name = "WidgetIndex")
    public int index;
    @Column(name = "Title")
    public String title;
    public int iconRes;
    @Column(name = "IconByte")
    public byte[] iconByte;
    @Column(name = "Enable")
    public boolean enable = true;

    public WatchWidget() {
    }

    public WatchWidget(int index, String packageName, String widgetClass, String title, int iconRes, boolean enable) {
        this.index = index;
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconRes = iconRes;
        this.enable = enable;
    }

    /**
     * enable keeps its initial true and iconRes stays 0.
     */
    public WatchWidget(int index, String packageName, String widgetClass, String title, byte[] iconByte) {
        this.index = index;
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
    }

    public WatchWidget(int index, String packageName, String widgetClass, String title, byte[] iconByte, boolean enable) {
        this.index = index;
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
        this.enable = enable;
    }

    /**
     * The copy takes enable as true and iconRes as 0 whatever the source holds, and refers to the
     * same iconByte array rather than a copy of it.
     */
    public WatchWidget(WatchWidget widget) {
        this.index = widget.index;
        this.packageName = widget.packageName;
        this.widgetClass = widget.widgetClass;
        this.title = widget.title;
        this.iconByte = widget.iconByte;
    }

    /**
     * index stays 0 and enable stays true until the setters are called.
     */
    public WatchWidget(String packageName, String widgetClass, String title, int iconRes) {
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconRes = iconRes;
    }

    public WatchWidget(String packageName, String widgetClass, String title, byte[] iconByte) {
        this.packageName = packageName;
        this.widgetClass = widgetClass;
        this.title = title;
        this.iconByte = iconByte;
    }

    /**
     * Package a.b with class C gives "a.b C"; a null field appears as the text "null".
     */
    public String getIdentify() {
        StringBuilder builder = new StringBuilder();
        builder.append(packageName);
        builder.append(" ");
        builder.append(widgetClass);
        return builder.toString();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());

        builder.append(" : <");

        builder.append("PackageName : ");
        builder.append(packageName);
        builder.append(", WidgetClass : ");
        builder.append(widgetClass);
        builder.append(", WidgetIndex : ");
        builder.append(index);
        builder.append(", Title : ");
        builder.append(title);
        builder.append(", IconByte : ");
        // Appending a byte array prints its type and identity hash, not the icon data.
        builder.append(iconByte);
        builder.append(", Enable : ");
        builder.append(enable);

        builder.append(">");

        return builder.toString();
    }
}
