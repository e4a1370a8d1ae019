/*
 * Shows the showarticle layout, and its back button closes the activity.
 */
package dst.net.droid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ShowArticle extends Activity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.showarticle);
        
        Button okbutton=(Button)findViewById(R.id.buttonArticleBack);
        okbutton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Ends this activity, which goes back to the screen that opened it.
				finish();
			}
		});
	}
}
