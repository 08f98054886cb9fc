package com.normezo.assistant.model.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One assistant update (an SMS, a pin, an event or an alarm) as the phone keeps it and the watch
 * shows it. syncState 1 waits to be sent to the watch, 2 has reached it.
 */
@Table(name = "AssistantUpdates")
public class Update extends Model {
    /**
     * Stores UpdateType.id, not the enum; UpdateType.valueOf(int) maps it back and throws on an
     * unknown id.
     */
    @Column(name = "Type")
    public int type;
    @Column(name = "SyncState")
    public int syncState;
    @Column(name = "Title")
    public String title;
    @Column(name = "Content")
    public String content;
    /**
     * Sort key of every query in UpdatesManager, newest first.
     */
    @Column(name = "Time")
    public long time;

    /**
     * ActiveAndroid needs this no-argument constructor to build the rows it reads.
     */
    public Update() {
    }

    /**
     * A new update waits to be sent (state 1).
     */
    public Update(UpdateType type, String title, String content, long time) {
        this.type = type.id;
        this.syncState = 1;
        this.title = title;
        this.content = content;
        this.time = time;
    }
}
