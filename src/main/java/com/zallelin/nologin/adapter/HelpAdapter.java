/*
 * Backs an expandable help list: each title in arrayTitle is a group with exactly one child, which
 * shows the text at the same index of arrayText. getGroupView and getChildView reuse row views
 * through holders kept in each row's tag. setCheckItem records one group index whose title draws
 * black while every other title draws grey, then asks the list to redraw.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

public class HelpAdapter extends BaseExpandableListAdapter{

    /**
     * Its length sets the group count, so arrayText needs at least as many entries for getChild
     * and getChildView to find a text at every group index.
     */
    private String[] arrayTitle;
    private String[]arrayText;
    /**
     * Index of the highlighted group; -1 matches no position, so no title starts highlighted.
     */
    private int checkedItem=-1;
    private LayoutInflater inflater;
    /**
     * Kept in the group row's tag so a recycled row skips the view lookup and the font setup.
     */
    public class ParentViewHolder{
        public TextView tv_parent;
    }
    public class ChildViewHolder{
        public TextView tv_child;
    }
    public HelpAdapter(Context context,String[]arrayTitle,String[]arrayText) {
        super();
        this.arrayText=arrayText;
        this.arrayTitle=arrayTitle;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getGroupCount() {
        return arrayTitle.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group holds only its help text, so childPosition is 0 in every call below.
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return arrayTitle[groupPosition];
    }


    /**
     * For example, setCheckItem(2) redraws with the third title black and the rest grey; passing
     * -1 clears the highlight.
     */
    public void setCheckItem(int postion){
        this.checkedItem=postion;
        notifyDataSetChanged();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return arrayText[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns 0 for each group's only child; the ids are not declared stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder parentViewHolder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_helpparent,null);
            parentViewHolder=new ParentViewHolder();
            parentViewHolder.tv_parent= convertView.findViewById(R.id.tv_item_helpparent);
            // The font is set only when the row is inflated; a recycled row keeps it.
            parentViewHolder.tv_parent.setTypeface(MyApplication.typeface_bld);
            convertView.setTag(parentViewHolder);
        }else{
            parentViewHolder= (ParentViewHolder) convertView.getTag();
        }
        int color;
        // The colour is set on every bind, not only on inflation, because a recycled row may still
        // carry another group's colour.
        if (groupPosition==checkedItem) {
            color = Color.parseColor("#000000");

        }else{
            color = Color.parseColor("#666666");
        }
        parentViewHolder.tv_parent.setTextColor(color);

        parentViewHolder.tv_parent.setText(arrayTitle[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder parentViewHolder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_helpchild,null);
            parentViewHolder=new ChildViewHolder();
            parentViewHolder.tv_child= convertView.findViewById(R.id.tv_item_helpchild);
            parentViewHolder.tv_child.setTypeface(MyApplication.typeface_med);
            convertView.setTag(parentViewHolder);
        }else{
            parentViewHolder= (ChildViewHolder) convertView.getTag();
        }
        // groupPosition alone picks the text, since each group has one child.
        parentViewHolder.tv_child.setText(arrayText[groupPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
