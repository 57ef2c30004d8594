/*
 * Broadcast receiver that turns an incoming SMS into fields of its SmsTextComponent. text takes
 * the sender's number, sender takes the contact name or the number, and body takes the joined
 * message text; notifyDatachanged then tells the component.
 */
package infire.leg.model.slideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

final class SmsReceiver extends BroadcastReceiver {

    private SmsTextComponent smsText;

    SmsReceiver(SmsTextComponent smsText) {
        this.smsText = smsText;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The PDUs arrive as byte arrays under the "pdus" extra. With none, no field changes and
        // no notification is sent.
        Object pdus[] = (Object[]) bundle.get("pdus");
        SmsMessage messages[] = new SmsMessage[pdus.length];
        SmsMessage sms = null;

        // The sender comes from the first PDU; the body joins the parts of all PDUs.
        if (pdus.length > 0) {
            messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
            sms = messages[0];
            smsText.text = sms.getOriginatingAddress();
            // query the sender name
            smsText.sender = Utils.getContactName(smsText.engine.getContext(), smsText.text);

            // When no contact name is found, the number is used in its place.
            if (smsText.sender == null || smsText.sender.length() == 0) {
                smsText.sender = smsText.text;
            }

            smsText.body = sms.getMessageBody();
            for (int i = 1; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                smsText.body += messages[i].getMessageBody();
            }
            smsText.notifyDatachanged();
        }
    }

} // SmsReceiver
