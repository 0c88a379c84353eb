/*
 * Started with a "UserId" extra, it fetches that user's bookings on a worker thread and, when the
 * list is not empty, replaces the local database contents with them before stopping itself.
 * START_NOT_STICKY means the system does not recreate the service if it is killed before
 * finishing.
 */
package com.garvetia.rsrtc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvetia.rsrtc.bean.BookingBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;

public class UpdateDBService extends Service {
	private String userId;
	
	@Override
	public IBinder onBind(Intent intent) {	
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		userId = intent.getStringExtra("UserId");
		UpdateDB thread = new UpdateDB();
		thread.start();				
		return START_NOT_STICKY;
	}
	
	private class UpdateDB extends Thread {

		@Override
		public void run() {
			try {
				ArrayList<BookingBean> result = AuthServiceClient.fetchUpdates(userId);
				// An empty result leaves the existing rows untouched.
				if(result.size() > 0){
					updateDB(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The service has nothing left to do once the update ran.
			stopSelf();
		}		
	}
	
	private void updateDB(ArrayList<BookingBean> result){
		DbAdapter adapter = new DbAdapter();
		// Clearing first means the database ends up holding exactly the fetched bookings.
		DbAdapter.clearDB();
		for(int i = 0; i < result.size(); i++){
			adapter.insertPassengerDetails(result.get(i));
		}
	}
	
}
