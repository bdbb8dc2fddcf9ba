/*
 * Hosts a stack of child activities inside one tab and shows only the top child's window, in a
 * frame below a bar that holds a title, a back button and a reload button. push starts a child
 * through the LocalActivityManager under a string ID, records the ID, and puts that child's decor
 * view in the frame. pop destroys the top child and shows the one beneath it again. The back key,
 * the back button and a child calling finish all lead to pop. Subclasses call push from onCreate,
 * after super.onCreate has found the views, to install the root child.
 */
package pt.uc.ucv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Stack;

public class ActivityStack extends ActivityGroup {
	
	FrameLayout frame = null;
	ImageView backBtn = null;
	TextView titleView = null;
	ImageView reloadBtn = null;
	/**
	 * IDs of the hosted children from bottom to top; the top ID is the child whose window is in
	 * the frame and whose title is shown.
	 */
	private Stack<String> stack;
	int i = 0;
	
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.stack);
	   if(stack == null)
	       this.stack = new Stack<String>();
	   
	   frame = (FrameLayout) findViewById(R.id.content);
	   backBtn = (ImageView) findViewById(R.id.backBtn);
	   reloadBtn = (ImageView) findViewById(R.id.reloadBtn);
	   titleView = (TextView) findViewById(R.id.navTitle);
	   titleView.setTypeface(UCVActivity.getTypeface(this));
	   
	   backBtn.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			   pop();
		   }
	   });
	   
	   // Highlight the button while it is pressed
	   backBtn.setOnTouchListener(new View.OnTouchListener() {
		    
	        @Override
	        public boolean onTouch(View view, MotionEvent motion) {
	          switch (motion.getAction()) {
	              case MotionEvent.ACTION_DOWN: {
	                   view.setBackgroundColor(0x7700ccff);
	                  break;
	              }
	          case MotionEvent.ACTION_UP:
	        	  view.setBackgroundColor(Color.TRANSPARENT);  
	              break;
	          }
	      // Returning false leaves the event unconsumed, so the click listener still runs and
	      // calls pop.
	      return false;
	      }
	    });
	   
	   reloadBtn.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
			   LocalActivityManager manager = getLocalActivityManager();
			   // Only a top child that is a BaseTabActivity reloads; for any other child, such as
			   // MediaActivity, the click does nothing.
			   Activity currentActivity = manager.getActivity(stack.peek());
			   if (currentActivity instanceof BaseTabActivity) {
				   BaseTabActivity activity = (BaseTabActivity) currentActivity;
				   activity.reloadData();
			   }
		   }
	   });
	   
	   reloadBtn.setOnTouchListener(new View.OnTouchListener() {
		    
	        @Override
	        public boolean onTouch(View view, MotionEvent motion) {
	          switch (motion.getAction()) {
	              case MotionEvent.ACTION_DOWN: {
	                   view.setBackgroundColor(0x7700ccff);
	                  break;
	              }
	          case MotionEvent.ACTION_UP:
	        	  view.setBackgroundColor(Color.TRANSPARENT);  
	              break;
	          }
	      return false;
	      }
	    });

	}
	
	/**
	 * When a child calls finish, that call arrives here, so the child is popped just as it would
	 * be by the back button.
	 */
	@Override
	public void finishFromChild(Activity child)
	{
	    pop();
	}
	
	@Override
	public void onBackPressed()
	{
	    pop();
	}
	
	public void push(String id, Intent intent)
	{
	              Window window = getLocalActivityManager().startActivity(id,
	                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	              // If the window is null, the stack is left unchanged and only the back button
	              // visibility is refreshed.
	              if (window != null) {
	                  stack.push(id);
	                  View v = window.getDecorView();
	                  frame.removeAllViews();
	                  frame.addView(v,
	                      new LinearLayout.LayoutParams(
	                          LinearLayout.LayoutParams.FILL_PARENT,
	                          LinearLayout.LayoutParams.FILL_PARENT));
	                  
	                  // Every pushed child must implement TitleActivity, and its nav title is read
	                  // right after startActivity returns, so the child must set it in onCreate.
	                  TitleActivity ta = (TitleActivity) getLocalActivityManager().getActivity(stack.peek());
						titleView.setText(ta.getNavTitle());
	                  		              }
	              setBackButtonVisibility();
	}

	public void pop()
	{
	              // With one entry left the host of this group is finished, and the code still
	              // goes on to destroy that last child.
	              if(stack.size() == 1) {
	                      getParent().finish();
	              }
	              // Shows the reload button again, since MediaActivity hides it in its own
	              // onCreate.
	              setReloadButtonVisibile(true);
	              LocalActivityManager manager = getLocalActivityManager();
	              manager.destroyActivity(stack.pop(), true);
	              if(stack.size() > 0)
	              {
	                      Intent lastIntent = manager.getActivity(stack.peek()).getIntent();
	                      // The new top's own ID and intent are passed back to startActivity to
	                      // get its window again for the frame.
	                      Window newWindow = manager.startActivity(stack.peek(),lastIntent);
	                      View v = newWindow.getDecorView();
	                      frame.removeAllViews();
	                      frame.addView(v,
	                                      new LinearLayout.LayoutParams(
	                                    		  LinearLayout.LayoutParams.FILL_PARENT,
	                                    		  LinearLayout.LayoutParams.FILL_PARENT));
	                      
	                      TitleActivity ta = (TitleActivity) manager.getActivity(stack.peek());
	                      titleView.setText(ta.getNavTitle());
	              }
	              setBackButtonVisibility();
	}
	
	private void setBackButtonVisibility() {
		
		// Zero or one entries leave no level to go back to, so the button is hidden; for example,
		// right after the root push the size is 1.
		if (stack.size() <= 1) {
			backBtn.setVisibility(View.INVISIBLE);
		}
		else {
			if (backBtn.getVisibility() != View.VISIBLE) {
				backBtn.setVisibility(View.VISIBLE);
				System.out.println("Invalidates back");
				backBtn.invalidate();
			}
		}
	}
	
	/**
	 * Called by subclasses and children: false hides the button, and true shows it, with
	 * setVisibility called only when it is not already visible.
	 */
	public void setReloadButtonVisibile( boolean visible ) {
		if (!visible) {
			reloadBtn.setVisibility(View.INVISIBLE);
		}
		else {
			if (reloadBtn.getVisibility() != View.VISIBLE) {
				reloadBtn.setVisibility(View.VISIBLE); 
			}
		}
	}
}
