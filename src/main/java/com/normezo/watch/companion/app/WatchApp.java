/*
 * Persists one watch app entry as a row of the WatchApps table through ActiveAndroid's Model,
 * storing its position, package name, title and icon bytes. toString appends these fields, apart
 * from the index, to the model's own string.
 */
package com.normezo.watch.companion.app;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchApps")
public class WatchApp extends Model {
    @Column(name = "AppIndex")
    public int index;
    @Column(name = "PackageName")
    public String packageName;
    @Column(name = "Title")
    public String title;
    @Column(name = "IconByte")
    public byte[] iconByte;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when loading rows.
     */
    public WatchApp() {
    }

    public WatchApp(int index, String packageName, String title, byte[] iconByte) {
        this.index = index;
        this.packageName = packageName;
        this.title = title;
        this.iconByte = iconByte;
    }

    /**
     * index stays 0 here until setIndex is called.
     */
    public WatchApp(String packageName, String title) {
        this.packageName = packageName;
        this.title = title;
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
        builder.append(", Title : ");
        builder.append(title);
        builder.append(", IconByte : ");
        // Appending a byte array prints its type and identity hash, not its contents.
        builder.append(iconByte);

        builder.append(">");

        return builder.toString();
    }
}
