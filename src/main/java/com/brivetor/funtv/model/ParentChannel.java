/*
 * Models a parent channel with an id, a name and groups of sub-channels kept in a copy-on-write
 * list of lists. setSubChannelList appends each group in call order and only logs its position
 * argument. getSubChannelList reads by index, so a group is found at a position only if groups
 * were set in position order starting from zero.
 */
package com.brivetor.funtv.model;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParentChannel {
    private static final String TAG = ParentChannel.class.getSimpleName();
    private int id;
    private String name;
    private List<SubChannel> subChannelList;

    /**
     * Copy-on-write lets reads and appends run on different threads without external locking.
     */
    private List<List<SubChannel>> subChannelList2 = new CopyOnWriteArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SubChannel> getSubChannelList(int position) {
        Log.d("LiveActivity", ">> getSubChannelList parent.size" + subChannelList2.size());
        // Throws IndexOutOfBoundsException when position is negative or not below the number of
        // groups added.
        return subChannelList2.get(position);
    }

    public void setSubChannelList(int position, List<SubChannel> list) {
        Log.d("LiveActivity", ">>setSubChannelMap position="+position+", list.size="+list.size());
        subChannelList2.add(list);
        Log.d("LiveActivity", ">>setSubChannelMap parent.size"+subChannelList2.size());
    }

    @Override
    public String toString() {
        return "ParentChannel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", subChannelList=" + subChannelList +
                '}';
    }
}
