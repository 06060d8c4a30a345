/*
 * Lists ContactTO rows in one of three modes, contact, call log or SMS, chosen by setType, and
 * lets the user tick several rows. Ticks are held in a map from row position to contact.
 * changChoice toggles one position, choiceAll marks every position, clearChoiced empties the map,
 * and getChoicedContacts copies out the values. It also serves letter-based fast scrolling through
 * SectionIndexer, where a section is the upper-cased first character of a row's firstText.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.ContactTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainContactAdapter extends ArrayAdapter<ContactTO> implements
		SectionIndexer {

	public static final int TYPE_CONTACT = 1;
	public static final int TYPE_CALL_LOG = 2;
	public static final int TYPE_SMS = 3;
	// 客户是否多选
	private boolean isMultiable = true;
	// 选择多个客户时，以hashmap作为数据持有
	private HashMap<Integer, ContactTO> choicedItem;
	// 加载当前的布局id
	private int itemLayoutId;
	// 类型，联系人、通话记录、短信
	private int type;
	private Resources res;

	public MainContactAdapter(Context context, int textViewResourceId,
			List<ContactTO> records) {
		super(context, textViewResourceId, records);
		itemLayoutId = textViewResourceId;
		choicedItem = new HashMap<Integer, ContactTO>();
		res = context.getResources();
	}

	public int getChoiceItemSize() {
		return choicedItem.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new ContactViewHolder();
			convertView = inflater.inflate(itemLayoutId, null);
			holder.choiceImg = (ImageView) convertView
					.findViewById(R.id.img_choice);
			holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
			holder.infoTV = (TextView) convertView.findViewById(R.id.tv_info);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		ContactTO contact = getItem(position);

		if (isMultiable) {
			// Ticks are looked up by position, not by contact. After setData without clearing, a
			// tick stays on its position even if that position now holds a different contact.
			if (choicedItem.containsKey(position)) {
				holder.choiceImg.setImageResource(R.drawable.checked_red);
			} else {
				holder.choiceImg.setImageResource(R.drawable.checked_gray);
			}
			holder.choiceImg.setVisibility(View.VISIBLE);
		} else {
			holder.choiceImg.setVisibility(View.GONE);
		}

		String num;
		// type starts at 0 until setType is called. Value 0 falls to the default branch and leaves
		// the row's text fields untouched.
		switch (type) {
		case TYPE_CONTACT:
			num = contact.num;
			// Numbers joined by %% are shown comma separated. For 123%%456 the loop builds ", 123,
			// 456", and substring(2) drops the leading separator to give "123, 456".
			if (num.contains("%%")) {
				String[] numArray = num.split("%%");
				StringBuffer sb = new StringBuffer();
				for (String tempNum : numArray) {
					sb.append(", ").append(tempNum);
				}
				num = sb.toString().substring(2);
			}
			holder.nameTV.setText(contact.name);
			holder.infoTV.setText(num);
			// Both fields get an explicit visibility because a recycled row may still carry
			// another mode's state.
			if (holder.infoTV.getVisibility() == View.GONE) {
				holder.infoTV.setVisibility(View.VISIBLE);
			}
			if (holder.contentTV.getVisibility() == View.VISIBLE) {
				holder.contentTV.setVisibility(View.GONE);
			}
			break;
		case TYPE_CALL_LOG:
			holder.nameTV.setText(contact.name);
			holder.infoTV.setText(contact.simpleDate);
			if (holder.infoTV.getVisibility() == View.GONE) {
				holder.infoTV.setVisibility(View.VISIBLE);
			}
			if (holder.contentTV.getVisibility() == View.VISIBLE) {
				holder.contentTV.setVisibility(View.GONE);
			}
			break;
		case TYPE_SMS:
			holder.nameTV.setText(contact.name);
			holder.contentTV.setText(contact.smsContent);
			if (holder.infoTV.getVisibility() == View.VISIBLE) {
				holder.infoTV.setVisibility(View.GONE);
			}
			if (holder.contentTV.getVisibility() == View.GONE) {
				holder.contentTV.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	public void changChoice(int position) {
		ContactTO choiceContact = getItem(position);
		// A missing key means the position is not ticked yet, so it is added; otherwise the tick
		// is removed.
		if (choicedItem.get(position) == null) {
			choicedItem.put(position, choiceContact);
		} else {
			choicedItem.remove(position);
		}
		notifyDataSetChanged();
	}

	public void choiceAll() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Overwrites existing entries, so positions that were already ticked remain ticked
			// exactly once.
			choicedItem.put(i, getItem(i));
		}
		notifyDataSetChanged();
	}

	public void clearChoiced() {
		choicedItem.clear();
		notifyDataSetChanged();
	}

	public ArrayList<ContactTO> getChoicedContacts() {
		ArrayList<ContactTO> choicedcontact = new ArrayList<ContactTO>();
		ContactTO contact;
		// Values come out in HashMap iteration order, so the result is not guaranteed to follow
		// row order.
		Iterator<ContactTO> iterator = choicedItem.values().iterator();
		while (iterator.hasNext()) {
			contact = iterator.next();
			choicedcontact.add(contact);
		}
		return choicedcontact;
	}

	/**
	 * Returns one past the index of the first row whose firstText equals division exactly, or -1
	 * when none matches. A match at index 3 returns 4.
	 */
	public int findDivisionPosition(String division) {
		int position = -1;
		ContactTO record;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			record = getItem(i);
			if (division.equals(record.firstText)) {
				position = i + 1;
				break;
			}
		}
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// section is a character code. For 'B', this returns the first row whose firstText starts
		// with b or B, while '#' matches the first row starting with anything outside A to Z. Each
		// firstText checked must be non-empty, since charAt(0) throws otherwise. Returns -1 when
		// no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).firstText;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (section == '#' && (firstChar < 'A' || firstChar > 'Z')) {
				return i;
			}
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the upper-cased first character as an int, the same encoding
		// getPositionForSection expects.
		return getItem(position).firstText.toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private static final class ContactViewHolder {
		public ImageView choiceImg;
		public TextView nameTV;
		public TextView infoTV;
		public TextView contentTV;
	}

	/**
	 * With isClearChoice false the tick map survives and stays keyed by the old positions.
	 */
	public void setData(List<ContactTO> contacts, boolean isClearChoice) {
		if (isClearChoice) {
			choicedItem.clear();
		}

		clear();
		for (ContactTO to : contacts) {
			add(to);
		}
	}

	public void setMultiable(boolean isMultiMode) {
		this.isMultiable = isMultiMode;
	}

	public void setType(int type) {
		this.type = type;
	}
}
