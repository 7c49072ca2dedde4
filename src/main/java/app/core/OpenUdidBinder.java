/*
 * Binder that answers every transaction, whatever its code, using data from the OpenUDID service's
 * shared preferences.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

import com.nortetec.adclient.OpenUDID_service;

public final class OpenUdidBinder extends Binder {
   private OpenUDID_service service;

   public OpenUdidBinder(OpenUDID_service service) {
      this.service = service;
   }

   // Echoes the caller's int back, followed by the stored OpenUDID.
   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      SharedPreferences prefs = this.service.getSharedPreferences("com_nortetec_adclient_openudid_prefs", 0);
      // Reply layout is fixed, an int and then a string, so the caller must read them in that
      // order; an ID that was never stored is written as null.
      reply.writeInt(data.readInt());
      reply.writeString(prefs.getString("openudid", null));
      // True for any code or flags, marking each call as handled.
      return true;
   }
}
