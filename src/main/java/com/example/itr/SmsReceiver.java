/*
 * Receives incoming SMS broadcasts, joins the message parts, saves the text as the last message in
 * the "setting" preferences, and, when the sender's last ten digits match the stored phone number,
 * shows a Persian summary of it as a toast. getPersianText picks a branch by the message's prefix
 * or by keywords, writes each reported state (arm, power, line, zones, triggers, outputs, stored
 * numbers, signal, password) into those same preferences, and returns the summary text. Each
 * branch commits its own edits. Both methods swallow every exception, so a malformed message gives
 * no toast or a partial or unchanged text.
 */
package com.example.itr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import java.sql.Timestamp;
import java.util.Date;

public class SmsReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Everything is inside this try, so a missing "pdus" extra or an empty stored phone number
		// ends the call silently, with no toast.
		try {
		Bundle bundle = intent.getExtras();
		if (bundle != null) 
		{
			// Each entry is one raw PDU of a multi-part message, and the bodies are joined in
			// array order.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] msgs = new SmsMessage[pdus.length];
			String smsbody="";
			for (int i=0; i<msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);				
				smsbody+=msgs[i].getMessageBody();
			}
			smsbody+="\n";
			// The sender is read from the first part only.
			String sender = msgs[0].getOriginatingAddress();
			
			SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
			String phonenumber = settings.getString("PhoneNumber", "");
			SharedPreferences.Editor editor = settings.edit();
			// LastSMS is written for every message, before the sender check, so it can hold text
			// from any number.
			String lastSms=sender + "\n\r" + smsbody;
			editor.putString("LastSMS",lastSms);
			editor.commit();
			
			// only messages from the configured device number are shown
			if (sender.length()>=10 && sender.substring(sender.length()-10).equals(phonenumber.substring(1)))
			{							 
				// The last ten characters of the sender are compared with the stored number minus
				// its first character: stored "09121234567" gives "9121234567", which matches
				// sender "+989121234567"; an empty stored number makes substring(1) throw.
				String msg=getPersianText(smsbody,context, intent);				
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}			
		}
		}
		catch (Exception e) {
		}
	}


	// sms is in English, translate it to persian
	public static String getPersianText(String rmsg,Context context, Intent intent)
	{
		SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		
		String[] atmp;
		String tmp;
		// Matching runs on the lowercased text, and msg starts as that text, so an unrecognised
		// message comes back lowercased: "OK\n" throws at the fixed substring(0, 5) below and
		// returns "ok\n".
		String s=rmsg.toLowerCase();
	    String msg=s;
		    try {
		    
		    	// zone status report
			    if (s.substring(0, 5).equals("zone1") ) 	
				{
				   // Pieces 1 to 4 each begin with one separator character, so substring(1, 3)
				   // reads the two letters after it, e.g. " closed zone2" gives "cl"; the label is
				   // saved as in1 to in4.
				   atmp =s.split(":");
				   msg="";			   
				   for (int i = 1; i <=4; i++) 
				   {				
					if (atmp[i].substring(1, 3).equals("cl")) tmp="بسته";
					else tmp="باز";
					msg+="زون "+ i + " "+tmp +"\n\r";
					editor.putString("in"+ i,tmp);
				   }
				   editor.commit();
				   // Returns early, so none of the chains below is tried.
				   return (msg);
				}
			    
			    // Starts a separate if/else chain: characters 6 to 9 set arm, the text after the
			    // first colon becomes armInfo, and the type defaults to remote. msg stays the
			    // input text.
			    if (s.indexOf("دزد")!=-1) {
			    	if (s.substring(6, 10).equals("فعال")) editor.putString("arm", "on");
					else  editor.putString("arm", "off");
					editor.putString("armInfo", s.split(":")[1]);
			    	if (s.indexOf("اس ام اس")!=-1) {editor.putString("armType", "sms");}
					else if (s.indexOf("تماس")!=-1) {editor.putString("armType", "call");}
					else {editor.putString("armType", "remote");}
			    	editor.commit();
				
				}
			    else  if (s.substring(0, 1).equals("z") )	   
				{					
					// The second character is the zone digit: "z3:front door\n" stores Z3 as
					// "front door\n", keeping the trailing newline.
					tmp=s.substring(1, 2);
					editor.putString("Z"+ tmp, s.split(":")[1]);
					editor.commit();
					msg="زون " +tmp + " " +s.split(":")[1];
				}

			    else if (s.substring(0, 9).equals("system is"))
			    { 
			    	// For a remote arm, armInfo is the third piece after splitting on "remot", so
			    	// that word must appear twice or the index throws.
			    	msg="دزدگیر ";
			    	if (s.indexOf("disarm")!=-1) {editor.putString("arm", "off");msg+="غیر فعال ";}
			    	else {editor.putString("arm", "on");msg+=" فعال ";}
			    	if (s.indexOf("sms")!=-1) {editor.putString("armType", "sms");msg+="پیامک";editor.putString("armInfo", s.split(":")[1]);}
			    	else if (s.indexOf("call")!=-1) {editor.putString("armType", "call");msg+="تماس";editor.putString("armInfo", s.split(":")[1]);}
			    	else {editor.putString("armType", "remote"); msg+="ریموت";editor.putString("armInfo", s.split("remot")[2]);}
			    	editor.commit();
			    	}
			    
				else if ((s.indexOf("برق قطع") != -1) || (s.indexOf("disconnect power") != -1)) 
				{// برق قطع																
					// "disconnect power" must be tested before "connect power", because the second
					// phrase is contained in the first; the same holds for the line pair below.
					editor.putString("power", "off");
					editor.commit();
					msg = "برق قطع";
					
				}
					
				else if ((s.indexOf("برق وصل") != -1) || (s.indexOf("connect power") != -1)) 
				{// برق وصل
					editor.putString("power", "on");
					editor.commit();
					msg = "برق وصل";
				}
								
				else if ((s.indexOf("خط تلفن قطع") != -1) || (s.indexOf("disconnect line") != -1)) 
				{//  "خط تلفن قطع"
					editor.putString("line", "off");
					editor.commit();
					msg = "خط تلفن قطع";
					
				}
				else if ((s.indexOf("خط تلفن وصل") != -1) || (s.indexOf("connect line") != -1))
				{//  "خط تلفن وصل"
					editor.putString("line", "on");
					editor.commit();
					msg = "خط تلفن وصل";
				}
				// full system status report
				else if ((tmp = s.substring(0, 6)).equals("system"))
				{
					// The condition above also left the first six characters in tmp, which the
					// relay test below reuses. A report with seven colon pieces is read here; any
					// other count goes to the shifted layout.
					atmp = s.split(":");
					if (atmp.length==7)
					{
						tmp=atmp[1].substring(1, 4);
						msg="";
						if (tmp.equals("arm"))
							{msg+="دزدگیر فعال\n\r";editor.putString("arm", "on");}
						else {msg+="دزدگیر غیرفعال\n\r";editor.putString("arm", "off");}
						
						// The text after the first "by " chooses the type by its first letter, and
						// characters 1 up to the first space become armInfo, e.g. "s0912 power"
						// gives "0912".
						tmp=s.split("by ")[1];
						if (tmp.indexOf('c')==0)
						{
							editor.putString("armType", "call");
							msg+="با تماس\n\r";
							tmp=tmp.substring(1, tmp.indexOf(" "));
							msg+=tmp+"\n\r";
							editor.putString("armInfo", tmp);													
						}
						
						else if (tmp.indexOf('s')==0)
						{
							editor.putString("armType", "sms");
							msg+="با اس ام اس\n\r";
							tmp=tmp.substring(1, tmp.indexOf(" "));
							msg+=tmp+"\n\r";
							editor.putString("armInfo", tmp);
						}
						else 
						{
							editor.putString("armType", "remote");
							msg+="با  ریموت\n\r";
							tmp=tmp.substring(1, tmp.indexOf(" "));
							msg+=tmp+"\n\r";
							editor.putString("armInfo", tmp);
						}
						
						// Pieces 2 to 5 are read as "on" after one separator character; anything
						// else counts as off.
						if (atmp[2].substring(1, 3).equals("on"))
							{msg+="برق وصل\n\r";editor.putString("power", "on");}
						else {msg+="برق قطع\n\r";editor.putString("power", "off");}
						if (atmp[3].substring(1, 3).equals("on"))
							{msg+="خط تلفن وصل\n\r";editor.putString("line", "on");}
						else {msg+="خط تلفن قطع\n\r";editor.putString("line", "off");}
						if (atmp[4].substring(1, 3).equals("on"))
							{msg+="خروجی 1 فعال\n\r";editor.putString("r1", "on");}
						else {msg+="خروجی 1 غیر فعال\n\r";editor.putString("r1", "off");}
						if (atmp[5].substring(1, 3).equals("on"))
							{msg+="خروجی 2 فعال\n\r";editor.putString("r2", "on");}
						else  {msg+="خروجی 2 غیرفعال\n\r";editor.putString("r2", "off");}											
					}
					else
					{
						// In this layout the type comes from keywords in piece 1, armInfo from
						// piece 2 up to its first space, and the status fields move to pieces 3 to
						// 6. If an index throws, the edits made so far are never committed.
						tmp=atmp[1].substring(1, 4);
						msg="";
						if (tmp.equals("arm"))
							{msg+="دزدگیر فعال\n\r";editor.putString("arm", "on");}
						else {msg+="دزدگیر غیرفعال\n\r";editor.putString("arm", "off");}
					
						tmp=atmp[1];
						if (tmp.indexOf("sms")!=-1)
						{
							msg+="با اس ام اس\n\r";
							editor.putString("armType", "sms");
						}
						else if (tmp.indexOf("call")!=-1)
						{
							msg+="با تماس\n\r";
							editor.putString("armType", "call");
						}
						else
						{							
							msg+="با ریموت\n\r";
							editor.putString("armType", "remote");
						}
						tmp=atmp[2];
						tmp=tmp.substring(0,tmp.indexOf(" ") );
						editor.putString("armInfo", tmp);
					
						if (atmp[3].substring(1, 3).equals("on"))
							{msg+="برق وصل\n\r";editor.putString("power", "on");}
						else {msg+="برق قطع\n\r";editor.putString("power", "off");}
						if (atmp[4].substring(1, 3).equals("on"))
							{msg+="خط تلفن وصل\n\r";editor.putString("line", "on");}
						else {msg+="خط تلفن قطع\n\r";editor.putString("line", "off");}
						if (atmp[5].substring(1, 3).equals("on"))
							{msg+="خروجی 1 فعال\n\r";editor.putString("r1", "on");}
						else {msg+="خروجی 1 غیر فعال\n\r";editor.putString("r1", "off");}
						if (atmp[6].substring(1, 3).equals("on"))
							{msg+="خروجی 2 فعال\n\r";editor.putString("r2", "on");}
						else  {msg+="خروجی 2 غیرفعال\n\r";editor.putString("r2", "off");}		
					}
					// This is the single commit for both system layouts.
					editor.commit();
					
				}
			    
			    
			    // relay status: on, off or on/off
			    else if (tmp.substring(0, 5).equals("relay"))
				{
					// tmp still holds the first six characters from the system test, and nothing
					// is saved for relays. "on/off" is tested last because it contains "on" and
					// must override it.
					msg="خروجی "+s.substring(5,6);
					if (s.indexOf("on")!=-1) tmp ="فعال";
					else if (s.indexOf("off")!=-1) tmp ="غیر فعال";
					if (s.indexOf("on/off")!=-1) tmp ="لحظه ای";
					msg+=tmp+" است";
				}
			    else
				{
				    // The three-character prefixes s0:, g0: and l0: select the keys SA, GA and LA.
				    tmp = s.substring(0, 3);
					String code;
					code="";
				    if (tmp.equals("s0:")) code="SA";
				    if (tmp.equals("g0:")) code="GA";
				    if (tmp.equals("l0:")) code="LA";
				    
				    if (! code.equals(""))
				    {
				    	// Newlines become spaces, and each piece after a colon drops its last two
				    	// characters, the next entry's label: "s0:0912 s1:0935  " gives SA0 "0912"
				    	// and SA1 "0935".
				    	String s1=s.replace('\r', ' ').replace('\n',' ');
						msg="";
					    atmp = s1.split(":");
					    			    
					    for (int i=0; i<atmp.length-1; i++)
					    {
					    	tmp=atmp[i+1];
					    	if (tmp.length() > 2) tmp = tmp.substring(0, tmp.length()-2);
					    	else tmp="";
					    	tmp=tmp.split("triger")[0];

					    	msg+="\n\r "+i+" : "+tmp;
					    	// PhoneDate is overwritten with the current time on every entry.
					    	Timestamp timestamp = new Timestamp(new Date().getTime());
					    	editor.putString("PhoneDate",timestamp.toString());
					    	
					    	editor.putString(code+i, tmp.trim());
					    }
					    editor.commit();					    					    
					    return (msg);
				    }
				    else 
				    {
				    	// A single-entry update takes its index from character 2 and its value
				    	// from character 5 on: "sa1: 0912\n" stores SA1 as "0912".
				    	tmp=s.substring(0,2);
					    code="";
					    if (tmp.equals("sa")) code="SA";
					    if (tmp.equals("ga")) code="GA";
					    if (tmp.equals("la")) code="LA";
					    					    
					    if (! code.equals(""))
					    {
					    	tmp=s.substring(5);
					    	tmp=tmp.trim();
							msg=code+s.substring(2,3)+":"+tmp;
							editor.putString(code+s.substring(2,3), tmp);
					    	editor.commit();
					    }
					    
					    else 
					    {
				    		
					    	// A trigger report needs at least eight colon pieces: 1 to 4 go to in1
					    	// to in4, 5 to in6, 6 to in7, and the trimmed piece 7 sets in5 and
					    	// arm. in1 to in4 are shared with the zone branch.
					    	if (s.substring(0, 6).equals("triger")  )	
							{
							   atmp =s.split(":");
							   msg="";			   
							   for (int i = 0; i <4; i++) 
							   {
								if (atmp[i+1].substring(1, 4).equals("off")) 
									tmp="غیر فعال";
								else tmp="فعال";
								msg+="\n\r تریگر "+(i+1)+" : "+tmp +" است.";
								editor.putString("in"+ (i+1),tmp);
							   }
							   if (atmp[5].substring(1, 4).equals("off")) 
									tmp="قطع";
								else tmp="وصل";
							   editor.putString("in6",tmp);	
							   msg+="\n\r خط : "+tmp +" است.";	

							   if (atmp[6].substring(1, 4).equals("off")) 
									tmp="قطع";
								else tmp="وصل";		
							   editor.putString("in7",tmp);
							   msg+="\n\r برق : "+tmp +" است.";
							   if (atmp[7].trim().equals("disarm")) 
								  {
								   tmp="غیر فعال";
								   editor.putString("in5" ,tmp );
								   editor.putString("arm" ,"off" );
								   }
							   else
								   {
								   tmp="فعال";
								   editor.putString("in5" ,tmp );
								   editor.putString("arm" ,"on" );
								   }								
							   msg+="\n\r دزدگیر : "+tmp +" است."; 
							   editor.commit();
							   return (msg);
							}		    		
			
					     
					    	if (s.substring(0, 2).equals("r1"))	
							{
							   // Pieces 1 to 6 after '=' give their first three characters,
							   // trimmed, as r1 to r6, e.g. "on " becomes "on"; piece 7 decides
							   // arm.
							   atmp =s.split("=");
							   msg="";			   
							   for (int i = 0; i <6; i++) 
							   {
								tmp=atmp[i+1].substring(0, 3);
								editor.putString("r"+ (i+1), tmp.trim());
								
								if (tmp.equals("off")) 
									tmp="غیر فعال";
								else tmp="فعال";
								editor.commit();										
								msg+="\n\r خروجی "+(i+1)+" : "+tmp +" است.";
							   }
							   if (atmp[7].substring(1, 4).equals("arm")) 
								   {editor.putString("arm", "on");tmp="فعال";}
							   else  {editor.putString("arm", "off");tmp="غیر فعال";}
							   editor.commit();
							   msg+="\n\r دزدگیر : "+tmp +" است.";
							   return (msg);
							}		      
					     
					    	else if (s.substring(0, 4).equals("+csq"))
					    	{
					    		// The number between character 6 and the first comma is the level:
					    		// "+csq: 17,0" gives 17.0, which lands in the second band because
					    		// every test is strictly greater.
					    		Float level=Float.parseFloat(s.substring(6).split(",")[0]);
					    		
					    		if (level>18) {msg = "آنتن دهی خیلی خوب";}
								else if (level>15){msg = "آنتن دهی خوب";}
								else if (level>13){msg =  "آنتن دهی متوسط";}
								else if (level>10){msg =  "آنتن دهی ضعیف";}
								else if (level>5){msg =  "آنتن دهی خیلی ضعیف";}
								else {msg =  "بدون آنتن";}								
					    		
					    		editor.putFloat("Signal", level);
							    Timestamp timestamp = new Timestamp(new Date().getTime());
						    	editor.putString("SignalDate",timestamp.toString());
						    					    	
							    editor.commit();
					    	}
					    	else if (s.substring(0, 8).equals("new pass")  )
					    	{
					    		// Four characters at 10 to 13 are taken: "new pass: 1234" stores
					    		// "1234".
					    		tmp=s.substring(10, 14);
					    		editor.putString("Password", tmp);
						    	editor.commit();
					    		msg="کلمه عبور تغییر کرد";						    					    	
					    	}
				    		else 
				    		{
				    			// This catches "system" anywhere but at the start. Three
				    			// characters after the one that follows it are tested, then
				    			// characters 4 to 6: "alarm system disarmed" yields "dis".
				    			atmp=s.split("system");
					    		if (atmp.length>1)
					    		{
						    		tmp=atmp[1].substring(1, 4);
						    		if (tmp.equals("dis"))
									{editor.putString("arm", "off");editor.putString("in5" ,"غیر فعال" );msg="دزدگیر غیرفعال";}
									else if (tmp.equals("arm"))
									{editor.putString("arm", "on");editor.putString("in5" ,"فعال" );msg="دزدگیر فعال";}	
						    		else 
						    		{
						    			tmp=atmp[1].substring(4, 7);
						    			if (tmp.equals("dis"))
										{editor.putString("arm", "off");editor.putString("in5" ,"غیر فعال" );msg="دزدگیر غیرفعال";}
										else if (tmp.equals("arm"))
										{editor.putString("arm", "on");editor.putString("in5" ,"فعال" );msg="دزدگیر فعال";}	
									}
									
						    		editor.commit();
						    		
					    		}
					    		else
					    		{
					    			// any other text is kept as a charge message while the charge request is pending
					    			java.sql.Date curDateTime = new java.sql.Date (System.currentTimeMillis()+1000);
									// ChargeSMSdate defaults to now, which is never after now plus
									// one second, so the text is saved only while a stored time
									// lies more than a second ahead.
									java.sql.Date chargeDateTime = new java.sql.Date (settings.getLong("ChargeSMSdate",System.currentTimeMillis()));
									if (chargeDateTime.after (curDateTime)  )
										{
										msg=s;
										Timestamp timestamp = new Timestamp(new Date().getTime());
										editor.putString("ChargeDate", timestamp.toString());										
										editor.putString("ChargeTXT" ,msg);
										editor.commit();
										}
					    		}
					    	}
						    					    	
				    	}
					}
				    
				}
			}
			catch (Exception e) 
			{}			
		
		// Branches without an early return end here with their own text or the lowercased input.
		return (msg);			

	}

}
