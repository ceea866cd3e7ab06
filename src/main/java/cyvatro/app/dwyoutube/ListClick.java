/*
 * A click listener that opens the playlist screen, passing its constructor string as the "type"
 * extra through the clicked view's context.
 */
package cyvatro.app.dwyoutube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ListClick extends Activity implements View.OnClickListener{
	
	protected String param;
	
	public ListClick(String type){
		param = type;
	}
	
	@Override
	public void onClick(View v) {
		Context ct = v.getContext();
		Intent it = new Intent(ct,ActivityYoutube.class);
		it.putExtra("type", param);
		ct.startActivity(it);	
	}
	
	
}
