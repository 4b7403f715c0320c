/*
 * Pick list of counter agents labelled by getName; it never checks a row, since isSelected keeps
 * the base's false.
 */
package com.garrovo.my2c2psdk.adapters;

import android.content.Context;

import com.garrovo.my2c2psdk.adapter.OptionListAdapter;
import com.garrovo.my2c2psdk.model.Agent;

import java.util.ArrayList;

public class AgentListAdapter extends OptionListAdapter<Agent> {

    public AgentListAdapter(Context context, ArrayList<Agent> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(Agent item) {
        return item.getName();
    }
}
