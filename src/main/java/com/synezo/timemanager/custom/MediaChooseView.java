/*
 * Lists MediaData items as checkboxes. A row's state lives in each item's isCheck, not in the
 * recycled views. Checking an item stops the shared PlayAudio and previews that item's path,
 * except for the entry titled with R.string.random. setMediaData must be called before the list
 * shows anything, and it keeps the caller's list, so changes to isCheck are seen through that same
 * list.
 */
package com.synezo.timemanager.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synezo.fooldreamlib.PlayAudio;
import com.synezo.timemanager.R;
import com.synezo.timemanager.classdef.MediaData;

import java.util.ArrayList;

public class MediaChooseView extends RelativeLayout
{
	private ListView listView;

	private ArrayList<MediaData> mediaDatas;
	
	private PlayAudio playAudio;
	
	/**
	 * Ties a recycled row's checkbox to the item it shows now; the row and its checkbox carry the
	 * same tag, so either listener can reach the item.
	 */
	private class ViewTag
	{
		private CheckBox cbMedia;
		private MediaData mediaData;
		
		private ViewTag(CheckBox cbMedia, MediaData mediaData)
		{
			this.cbMedia = cbMedia;
			this.mediaData = mediaData;
		}
	}
	
	public MediaChooseView(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		RelativeLayout relativeLayout = (RelativeLayout)layoutInflater.inflate(R.layout.media_choose, this);
		
		listView = (ListView)relativeLayout.findViewById(R.id.listView);
	}
	
	public void setMediaData(ArrayList<MediaData> mediaDatas, PlayAudio playAudio)
	{
		this.mediaDatas = mediaDatas;
		this.playAudio = playAudio;
		
		ListAdapter listAdapter = new ListAdapter();
		// A new adapter is installed on each call, and it reads mediaDatas and playAudio from the
		// fields at draw time.
		listView.setAdapter(listAdapter);
	}
	
	private class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mediaDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mediaDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final MediaData mediaData = (MediaData)getItem(position);
			
			final ViewTag viewTag;
			if(null == convertView)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.media_cell, null);
				viewTag = new ViewTag((CheckBox)convertView.findViewById(R.id.cbMedia), null);
				convertView.setTag(viewTag);
				
				viewTag.cbMedia.setTag(viewTag);
				viewTag.cbMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						ViewTag viewTag = (ViewTag)buttonView.getTag();
						if(isChecked)
						{
							if(!viewTag.mediaData.isCheck)
							{
								viewTag.mediaData.isCheck = true;
								
								// Preview the chosen sound unless it is the random entry
								playAudio.stop();
								if(!viewTag.mediaData.title.equals(getContext().getString(R.string.random))) 
								{
									playAudio.setPath(viewTag.mediaData.path);
									playAudio.play(false);
								}
							}
						}
						else
						{
							if(viewTag.mediaData.isCheck)
							{
								viewTag.mediaData.isCheck = false;
							}
						}
						
						// Redraws every row, but it does not clear other checks, so several items
						// can stay checked at once.
						notifyDataSetChanged();
					}
				});
				 
				// A tap anywhere on the row only flips the checkbox, which routes the change
				// through the checkbox listener above.
				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ViewTag viewTag = (ViewTag)v.getTag();
						if(!viewTag.mediaData.isCheck)
						{
							viewTag.cbMedia.setChecked(true);
						}
						else
						{
							viewTag.cbMedia.setChecked(false);
						}
					}
				});
			}
			else
			{
				viewTag = (ViewTag)convertView.getTag();
			}
			// The item is assigned before setChecked so that a listener fired by setChecked
			// already sees the item this row now shows.
			viewTag.mediaData = mediaData;
			viewTag.cbMedia.setChecked(mediaData.isCheck);
			viewTag.cbMedia.setText(mediaData.title);
			
			return convertView;
		}
	}
}
