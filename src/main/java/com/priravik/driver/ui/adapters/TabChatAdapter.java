/*
 * Feeds a chat list in which each message becomes a bubble row and one footer row follows the
 * messages. updateData appends a batch after flagging each message: forMe when it is addressed to
 * this user, adm when it comes from an administrator, and following when it continues the previous
 * sender's run. getView reads those flags to show or hide the header, pick text colors and choose
 * a bubble background from theme attributes. The colors are fixed once in the constructor from the
 * current theme. Links and phone numbers become clickable in administrator messages, or in every
 * message when the adapter is built with adm set.
 */
package com.priravik.driver.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.responses.ChatMessageResponse;
import com.priravik.driver.util.XPatterns;
import com.priravik.driver.util.XView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabChatAdapter<T extends Activity & IContext> extends BaseAdapter implements StaticValues{

	private final LayoutInflater inflater;
	
    private final T context;
	
    /**
     * The user's own callsign, or null when none was given; it is used to recognise the user's own
     * messages and messages addressed to the user.
     */
    private final String callsign;
    
    /**
     * callsign + ","
     */
    private final String callsignAndComma;
    
    /**
     * Length of callsignAndComma, or 0 when there is no callsign. A message whose text starts with
     * this prefix counts as addressed to the user; for example, callsign K12 gives the prefix
     * "K12," of length 4.
     */
    private final int callSignAndCommaLength;
    
    /**
     * The list passed to the constructor is kept as is, not copied, so updateData appends to the
     * caller's list.
     */
    private final List<ChatMessageResponse> data;
    
    /**
     * Header and body colors for ordinary and own messages, taken from the night or day palette in
     * the constructor.
     */
    private int elseHeaderColor;
    private int elseTextColor;
    
    /**
     * Colors for administrator and alarm messages.
     */
    private int admAlarmHeaderColor;
    private int admAlarmTextColor;
    
    /**
     * Suffix added after the callsign in the header of a message addressed to the user; its
     * leading space separates it from the callsign.
     */
    private final String forMeText;
    
    private final boolean operChat;
    
    /**
     * Ссылки и телефоны подсвечиваются во всех сообщениях
     */
    private final boolean adm;
    
    public TabChatAdapter(final T context, final List<ChatMessageResponse> data, final String callsign, 
    					final boolean adm, final boolean operChat) {
		if(data == null) {
			this.data = new ArrayList<ChatMessageResponse>(0);
		} else
			this.data = data;
		
		this.adm = adm;
		this.operChat = operChat;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        this.context = context;
        
        this.callsign = TextUtils.isEmpty(callsign) ? null : callsign;  
        this.callsignAndComma = TextUtils.isEmpty(this.callsign) ? null : this.callsign + ",";   
        this.callSignAndCommaLength = this.callsignAndComma == null ? 0 : this.callsignAndComma.length();
        
        forMeText = " " + context.getString(R.string.chatMessageForMe);
        
        try {
        	final Resources r = context.getResources();
        	// The night palette is chosen when the saved theme is the ActionBarIcon style;
        	// administrator colors come from the day palette in either case.
        	if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
	            elseHeaderColor = r.getColor(R.color.subtle_night);
	            elseTextColor = r.getColor(R.color.primary_night);
            } else {
                elseHeaderColor = r.getColor(R.color.subtle);
                elseTextColor = r.getColor(R.color.primary);
        	}
            
            admAlarmHeaderColor = r.getColor(R.color.subtle);
            admAlarmTextColor = r.getColor(R.color.primary);
        } catch (Throwable t) {
        	// If a resource lookup throws, fixed colors are used instead, again split by theme.
        	if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
	            elseHeaderColor = elseTextColor = Color.WHITE;
	            admAlarmHeaderColor = admAlarmTextColor = Color.TRANSPARENT;
            } else {
            	elseHeaderColor = elseTextColor = Color.TRANSPARENT;
            	admAlarmHeaderColor = admAlarmTextColor = Color.WHITE;
        	}
        }
	}
    
    
    /**
     * Caches the four TextViews of a message row on the row under holderTag.
     */
    private static class Holder {
    	
    	private final TextView nickname;

        private final TextView callsign_and_else;

        private final TextView dt;

        private final TextView text1;

        private Holder(final TextView nickname,
                       final TextView callsign_and_else,
                       final TextView dt,
                       final TextView text1) {
            this.callsign_and_else = callsign_and_else;
            this.nickname = nickname;
            this.dt = dt;
            this.text1 = text1;
        }
    }

	@Override
	public int getCount() {
		// One extra position is reported for the footer, but only when there is at least one
		// message, so an empty chat shows no rows. For example, 3 messages give a count of 4.
		return data == null || data.size() == 0 ? 0 : data.size() + 1;
	}

	@Override
	public ChatMessageResponse getItem(final int position) {
		// The footer position, which is at or past the message count, yields null.
		return position >= 0 && data.size() <= position ? null : data.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	
	@Override
    public boolean hasStableIds() {
        return false;
    }
	
	@Override
	public int getItemViewType(int position) {
		// The footer is view type 1 and messages are type 0; with two view types, footer rows and
		// message rows are never recycled into each other.
		return position >= data.size() ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Returns 0 for a chat with no non-null messages; otherwise the id of the newest non-null message.
	 */
	public int getLastItemId() {
		for (int i = data.size() - 1; i >= 0; i--) {
			if (data.get(i) != null) return data.get(i).id;
		}
		return 0;
	}
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// At the footer position any offered view comes from a footer position because of the
		// view-type split, so it is returned as is; only a null view is inflated.
		if(position >= data.size()){
			if (view == null)
				try {
					view = inflater.inflate(R.layout.chat_list_footer, parent, false);
				} catch (Throwable t) {
					((IContext) context).onInflateError();
					return new View(context);
				}
			return view;
		} else {
			final TextView nickname;
	        final TextView callsign_and_else;
	        final TextView dt;
	        final TextView text1;

	    	// Only a ViewGroup is reused; the plain View returned after a failure is inflated
	    	// again.
	    	if (view instanceof ViewGroup) {
	    		final Object holderAsObject = view.getTag(R.attr.holderTag);
	    		
	    		if (holderAsObject instanceof Holder) {
		    		final Holder holder = (Holder) holderAsObject;
		            nickname = holder.nickname;
		            callsign_and_else = holder.callsign_and_else;
		            dt = holder.dt;
		            text1 = holder.text1;
		            
	    		} else {
	    			nickname = (TextView) view.findViewById(R.id.nickname);
		            callsign_and_else = (TextView)view.findViewById(R.id.callsign_and_else);
		            dt = (TextView)view.findViewById(R.id.dt);
		            text1 = (TextView) view.findViewById(R.id.text);
		            
		            final Holder holder = new Holder(nickname, callsign_and_else, dt, text1);
		            view.setTag(R.attr.holderTag, holder);
	    		}
	    		
		        // The recycled row's bubble background is cleared before this message's background
		        // is chosen.
		        XView.setBackground(view, null);
	    		
	    	} else {		
				try {
					view = inflater.inflate(R.layout.chat_list_item, parent, false);
				} catch (Throwable t) {
					((IContext) context).onInflateError();
					return new View(context);
				}
	    		nickname = (TextView) view.findViewById(R.id.nickname);
	            callsign_and_else = (TextView)view.findViewById(R.id.callsign_and_else);
	            dt = (TextView)view.findViewById(R.id.dt);
	            text1 = (TextView) view.findViewById(R.id.text);
	            
	            final Holder holder = new Holder(nickname, callsign_and_else, dt, text1);
	            view.setTag(R.attr.holderTag, holder);

	            // Typefaces are set only on new rows: the nickname is bold and the rest are
	            // normal.
	            DriverApplication.setBoldTypeface(true, new TextView[]{nickname});
	            DriverApplication.setNormalTypeface(true, new TextView[]{callsign_and_else, dt, text1});
	    	}
	    	
			final ChatMessageResponse struct = getItem(position);

			final int messageLayout;

			// A null message blanks all text, hides the header and leaves messageLayout at 0,
			// which clears the background further down.
			if(struct == null) {
				text1.setText("");
				nickname.setText("");
				callsign_and_else.setText("");
				dt.setText("");

				nickname.setTextColor(elseTextColor);
				callsign_and_else.setTextColor(elseTextColor);
				dt.setTextColor(elseHeaderColor);
				text1.setTextColor(elseTextColor);

				nickname.setVisibility(View.GONE);
				callsign_and_else.setVisibility(View.GONE);
				dt.setVisibility(View.GONE);

				messageLayout = 0;
			} else {
				// A following message continues the previous message's bubble run, so its header
				// is hidden.
				if (struct.following) {
					nickname.setText("");
					callsign_and_else.setText("");
					dt.setText("");

					nickname.setVisibility(View.GONE);
					callsign_and_else.setVisibility(View.GONE);
					dt.setVisibility(View.GONE);
				} else {
					// The header shows the nickname, then " (city)" when the city has non-blank
					// text; for example, nickname N and city C give "N (C)".
					nickname.setText(
							(TextUtils.isEmpty(struct.nickname) ? "" : struct.nickname) + 
							(TextUtils.isEmpty(struct.city) || struct.city.trim().length() <= 0 ? "" : (" (" + struct.city + ")"))
							);

					// Builds the part after the nickname: " (callsign)" if there is a callsign,
					// then forMeText for messages to the user, then a colon. For example, callsign
					// 7 with forMe gives " (7)" + forMeText + ":".
					final StringBuilder builder = new StringBuilder();
					if(!TextUtils.isEmpty(struct.callsign)) {
						builder.append(" (");
						builder.append(struct.callsign);
						builder.append(')');
					}

					if(struct.forMe)
						builder.append(forMeText);

					builder.append(':');

					callsign_and_else.setText(builder);

					dt.setText(struct.date);

					nickname.setVisibility(View.VISIBLE);
					callsign_and_else.setVisibility(View.VISIBLE);
					dt.setVisibility(View.VISIBLE);
				}

				// Messages with no panic id are normal chat messages; those with one are alarms
				// and are handled in the else branch.
				if(TextUtils.isEmpty(struct.panicID)) {
					text1.setText(struct.message + " ");
					
                    // Style is chosen in this order of priority: own callsign, then administrator,
                    // then addressed to the user, then default. Each uses its More bubble variant
                    // when the message is following.
                    if (callsign != null && callsign.equals(struct.callsign)) {
                    	nickname.setTextColor(elseTextColor);
	                    callsign_and_else.setTextColor(elseTextColor);
	                    dt.setTextColor(elseHeaderColor);
	                    text1.setTextColor(elseTextColor);
	                    messageLayout = resolveAttribute(struct.following ? 
	                    		R.attr.taximaximChatBoxMineMore : R.attr.taximaximChatBoxMine);
						
					} else if (struct.adm) {
						nickname.setTextColor(admAlarmTextColor);
	                    callsign_and_else.setTextColor(admAlarmTextColor);
	                    dt.setTextColor(admAlarmHeaderColor);
	                    text1.setTextColor(admAlarmTextColor);
	                    messageLayout = resolveAttribute(struct.following ? 
	                    		R.attr.taximaximChatBoxAdminMore : R.attr.taximaximChatBoxAdmin);
						
					} else if (struct.forMe) {
						nickname.setTextColor(elseTextColor);
	                    callsign_and_else.setTextColor(elseTextColor);
	                    dt.setTextColor(elseHeaderColor);
	                    text1.setTextColor(elseTextColor);
	                    messageLayout = resolveAttribute(struct.following ? 
	                    		R.attr.taximaximChatBoxForMeMore : R.attr.taximaximChatBoxForMe);
						
					} else {
						nickname.setTextColor(elseTextColor);
	                    callsign_and_else.setTextColor(elseTextColor);
	                    dt.setTextColor(elseHeaderColor);
	                    text1.setTextColor(elseTextColor);
	                    messageLayout = resolveAttribute(struct.following ? 
	                    		R.attr.taximaximChatBoxDefaultMore : R.attr.taximaximChatBoxDefault);
					}
					
					// Web links and email addresses become clickable, and phone-like runs matched
					// by XPatterns.phone() become tel: links when the phone filter accepts them.
					if(struct.adm || adm) {
						Linkify.addLinks(text1,
								Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
						Linkify.addLinks(text1, XPatterns.phone(), "tel:",
								phone, Linkify.sPhoneNumberTransformFilter);
					}
					
				} else {
					// Alarm messages drop the header entirely, use the administrator colors and
					// the admin bubble, and get no link detection.
					nickname.setText("");
					callsign_and_else.setText("");
					dt.setText("");

					nickname.setVisibility(View.GONE);
					callsign_and_else.setVisibility(View.GONE);
					dt.setVisibility(View.GONE);
					
                    nickname.setTextColor(admAlarmTextColor);
                    callsign_and_else.setTextColor(admAlarmTextColor);
                    dt.setTextColor(admAlarmHeaderColor);
                    text1.setTextColor(admAlarmTextColor);
                    
                    text1.setText(struct.message);
                    messageLayout = resolveAttribute(R.attr.taximaximChatBoxAdmin);
                    
				}
			}

			// messageLayout is 0 for a null message, or when the theme attribute did not resolve
			// to a resource; in either case the row has no background.
			if(messageLayout == 0) {
                XView.setBackground(view, null);
            } else {
            	// If applying the background throws, the context is told and an empty View
            	// replaces the row.
            	try {
            		view.setBackgroundResource(messageLayout);
				} catch (Throwable t) {
					((IContext) context).onInflateError();
					return new View(context);
				}
            }
			return view;
		}
	}

	 /**
	  * Processes the batch in list order and sets the flags that getView reads. It then appends
	  * the batch after the current messages and refreshes the list.
	  */
	 public void updateData(final ChatMessageResponse[] messages, boolean assume) {
        final List<ChatMessageResponse> messageList = Arrays.asList(messages);
        // When assume is set the batch is reversed first; Arrays.asList is backed by the array, so
        // the caller's messages array is reversed too.
        if (assume) {
        	Collections.reverse(messageList);
        }

        final int length = messageList.size();
        for (int i = 0; i < length; i++) {
            final ChatMessageResponse message = messageList.get(i);
            if (message == null) {
                continue;
            }
            
            // A message is for this user when its to field equals the callsign, or when its text
            // begins with "callsign,"; for example, "K12, pick up" for callsign K12.
            if ((message.to != null && message.to.equals(callsign))
                    || (callSignAndCommaLength > 0
                    && message.message != null && message.message.length() >= callSignAndCommaLength
                    && message.message.substring(0, callSignAndCommaLength).equals(callsignAndComma))) {
                message.forMe = true;
            }
            if (message.callsign != null) {
                // A sender callsign of three characters or fewer marks the message as an
                // administrator's unless adm is already set; for example, "12" becomes adm and
                // "1234" does not.
                if (!message.adm) {
                    message.adm = message.callsign.length() <= 3;
                }

                // The previous message is the one before it in this batch, or, for the first item
                // of the batch, the last stored message.
                if (i > 0 || data.size() > 0) {
                    ChatMessageResponse previousMessage;
                    if (i > 0) {
                        previousMessage = messageList.get(i - 1);
                    } else {
                        previousMessage = data.get(data.size() - 1);
                    }

                    // A message from the same sender continues the run only if both messages agree
                    // on forMe; a message from a different sender keeps its following value as it
                    // arrived.
                    if (previousMessage != null && message.callsign.equals(previousMessage.callsign)) {
                        message.following = message.forMe == previousMessage.forMe;
                    }
                }
            }
        }
        data.addAll(messageList);
        notifyDataSetChanged();
    }
	
	/**
	 * Returns the resource id that a theme attribute points to, or 0 when it resolves to no
	 * resource.
	 */
	private int resolveAttribute(int attr) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, true);
        return tv.resourceId;
    }
	
	/**
	 * Accepts a phone match only when it holds at least ten digits, counting them and returning as
	 * soon as the tenth is seen. For example, "+7 912 345 67 89" has 11 digits and passes, while
	 * "345-67-89" has 7 and is rejected.
	 */
	private static final Linkify.MatchFilter phone = new Linkify.MatchFilter() {

        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            int count = 0;
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i)) && ++count >= 10) return true;
            }
            return false;
        }

    };
}
