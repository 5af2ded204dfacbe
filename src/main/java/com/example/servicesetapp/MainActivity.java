/*
 * Settings screen that loads the saved row 1 from DBHelper into radio buttons, text fields and two
 * spinners. The user can pick a target app from a grid dialog of installed apps. On confirm, it
 * copies the choices into Constant's static fields, writes them back to row 1 and checks that both
 * the content and the target are set. It then launches the other package and broadcasts a reload.
 * Order matters: onCreate seeds the row before init, because initView reads it through getData.
 */
package com.example.servicesetapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.autostartservice.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	RadioGroup rg_bootupstart;
	RadioGroup rg_whetherprotect;
	RadioGroup rg_showsuswindow;
	RadioGroup rg_suscontent;
	
	RadioButton rb_yesbootupstart;
	RadioButton rb_nobootupstart;
	RadioButton rb_yesprotect;
	RadioButton rb_noprotect;
	RadioButton rb_yesshow;
	RadioButton rb_noshow;
	RadioButton rb_contentdefault;
	RadioButton rb_contentdiy;
	
	EditText et_setapp;
	Spinner sp_setprotecttime;
	Spinner sp_bootuptime;
	EditText et_suscontent;
	TextView tv_suscontent;
	
	Button btn_explore;
	Button btn_sure;
	Button btn_cancel;

    private Context context;
	/**
	 * One slot per column read in getData, indices 0 to 10.
	 */
	private int numOfSet=11;

	/**
	 * The bootup spinner's 14 options map one to one onto these 14 values. The 7 protect options
	 * map onto indices 7 to 13 (30 to 1800), so each label's length in seconds matches its value.
	 */
	private String[] times;
    private DBHelper helper;
	
	Dialog exploreDialog;
	GridView gv_app;

    private ArrayList<AppInfo> appInfos;
    private MyAdapter appAdapter;
    private AppManager manager;

    /**
     * Records whether appInfos currently includes system apps. It starts false to match the
     * user-only list that init loads.
     */
    private boolean appFlag = false;
    private CheckBox showSystemAppCheckBox;
	
	public static Handler h;
	
	private Intent startIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		times =new String[]{"1","2","3","5","8","10","20","30","60","180","300","600","1200","1800"};
		
		helper=new DBHelper(this,"stu",null,1);
		Cursor c=helper.query();
		
		// Seeds row 1 on first launch, because getData reads the first row without checking that
		// it exists.
		if(c.getCount()==0)
		{
              // Both spinner id columns are seeded with "0", not "", because initView passes them
              // to Integer.parseInt, which would throw on an empty string.
              helper.insert(1, "false", "", "false", "", "false", "true", "", "","0","","0");


		}
		c.close();
		context=this;
		// Must run after the seeding, since initView reads the row through getData.
		init();
        startIntent=new Intent("com.startservice");

	}

	/**
	 * Launches the other package's MainActivity by explicit component only when no process with
	 * that exact name is running. Any exception, such as the activity not being found, is caught
	 * and ignored.
	 */
	public void initService()
	{
        if(!isRunning(this,"com.example.autostartservice")) {


            try {
                ComponentName componentName = new ComponentName(
                        "com.example.autostartservice",
                        "com.example.autostartservice.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (Exception e) {
            }
        }


	}
	
    /**
     * Compares each running process name for exact equality and stops at the first match. It
     * returns false when nothing matches.
     */
    public static boolean isRunning(Context context, String processName) {
    	  boolean isRunning = false;
    	  ActivityManager activityManager = (ActivityManager)
    	  context.getSystemService(Context.ACTIVITY_SERVICE);
    	  List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
    	  .getRunningAppProcesses();
    	  for (ActivityManager.RunningAppProcessInfo rapi : appProcessList) {
    	  if (rapi.processName.equals(processName)) {
    	    isRunning = true;
    	    break;
    	  }
    	  }
    	  return isRunning;
    	  }

	/**
	 * The user-only app list is loaded once here and is reloaded later only when the checkbox
	 * state differs from appFlag.
	 */
	public void init()
	{
		initView();
        manager = new AppManager(getPackageManager());
        appInfos = manager.getUserAppInfos();
        appAdapter = new MyAdapter();

	}
	public void initView()
	{
		rg_bootupstart=findViewById(R.id.rg_bootupstart);
		rg_whetherprotect=findViewById(R.id.rg_whetherprotect);
		rg_showsuswindow=findViewById(R.id.rg_showsuswindow);
		rg_suscontent=findViewById(R.id.rg_suscontent);
		
		rb_yesbootupstart=findViewById(R.id.rb_yesbootupstart);
		rb_nobootupstart=findViewById(R.id.rb_nobootupstart);
		rb_yesprotect=findViewById(R.id.rb_yesprotect);
		rb_noprotect=findViewById(R.id.rb_noprotect);
		rb_yesshow=findViewById(R.id.rb_yesshow);
		rb_noshow=findViewById(R.id.rb_noshow);
		rb_contentdefault=findViewById(R.id.rb_contentdefault);
		rb_contentdiy=findViewById(R.id.rb_contentdiy);
		
		et_setapp=findViewById(R.id.et_setapppackage);
		
		sp_setprotecttime=findViewById(R.id.sp_setprotecttime);
		sp_bootuptime=findViewById(R.id.sp_bootuptime);
		et_suscontent=findViewById(R.id.et_suscontent);
		
		btn_explore=findViewById(R.id.btn_explore);
		btn_sure=findViewById(R.id.btn_sure);
		btn_cancel=findViewById(R.id.btn_cancel);
		tv_suscontent=findViewById(R.id.tv_suscontent);
		
		btn_explore.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// Column order: 0 bootUpStart, 1 appName (package), 2 protectStart, 3 protectStartTime, 4
		// showSusWindow, 5 contentUseDefault, 6 susWindowDiyContent, 7 appLabel, 8 protectTimeId,
		// 9 bootuptime, 10 bootuptimeId.
		String data[]=getData();
		
		rb_yesbootupstart.setChecked(data[0].equals("true"));
		rb_nobootupstart.setChecked(!data[0].equals("true"));
		rb_yesprotect.setChecked(data[2].equals("true"));
		rb_noprotect.setChecked(!data[2].equals("true"));
		rb_yesshow.setChecked(data[4].equals("true"));
		rb_noshow.setChecked(!data[4].equals("true"));
		// Any value other than "false", including the seeded "true", selects the default content.
		rb_contentdefault.setChecked(!data[5].equals("false"));
		rb_contentdiy.setChecked(data[5].equals("false"));
		// The edit field shows the app label from index 7, while the package name from index 1
		// goes only into Constant.appName.
		et_setapp.setText(data[7]);
		et_suscontent.setText(data[6]);

		// Starting Constant from the stored row means pressing confirm without opening the picker
		// keeps the previously chosen target.
		Constant.appName=data[1];
		Constant.appLabel=data[7];
		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>
		(this,android.R.layout.simple_spinner_item);
		
	    adapter.add(getString(R.string._30second));
	    adapter.add(getString(R.string._1minute));
	    adapter.add(getString(R.string._3minute));
	    adapter.add(getString(R.string._5minute));
	    adapter.add(getString(R.string._10minute));
	    adapter.add(getString(R.string._20minute));
	    adapter.add(getString(R.string._30minute));
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sp_setprotecttime.setAdapter(adapter);//显示
	    // Index 8 holds the position saved in onClick, so the spinner reopens on the last choice.
	    // A non-numeric value makes parseInt throw.
	    sp_setprotecttime.setSelection(Integer.parseInt(getData()[8]), true);//显示
	   
	    ArrayAdapter<String> bootUpTimeAdapter=new ArrayAdapter<String>
		(this,android.R.layout.simple_spinner_item);
	     bootUpTimeAdapter.add(getString(R.string._1second));
	     bootUpTimeAdapter.add(getString(R.string._2second));
	     bootUpTimeAdapter.add(getString(R.string._3second));
	     bootUpTimeAdapter.add(getString(R.string._5second));
	     bootUpTimeAdapter.add(getString(R.string._8second));
	     bootUpTimeAdapter.add(getString(R.string._10second));
	     bootUpTimeAdapter.add(getString(R.string._20second));
	     bootUpTimeAdapter.add(getString(R.string._30second));
	     bootUpTimeAdapter.add(getString(R.string._1minute));
	     bootUpTimeAdapter.add(getString(R.string._3minute));
	     bootUpTimeAdapter.add(getString(R.string._5minute));
	     bootUpTimeAdapter.add(getString(R.string._10minute));
	     bootUpTimeAdapter.add(getString(R.string._20minute));
	     bootUpTimeAdapter.add(getString(R.string._30minute));
	     bootUpTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     sp_bootuptime.setAdapter(bootUpTimeAdapter);//显示
	     sp_bootuptime.setSelection(Integer.parseInt(getData()[10]),true);//显示

		// Applied by hand because the radio group listeners are registered only below, after
		// setChecked has already run, so they never see the loaded state.
		if(rb_noshow.isChecked())
			makeContentGray();
		else
			makeContentBlack();
		
		if(rb_contentdiy.isChecked())
		{
			et_suscontent.setVisibility(View.VISIBLE);
		}
		else
		{
			et_suscontent.setVisibility(View.INVISIBLE);
		}
		
		rg_suscontent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (checkedId == R.id.rb_contentdefault) {
					et_suscontent.setVisibility(View.INVISIBLE);
				} else {
					et_suscontent.setVisibility(View.VISIBLE);
				}
			}
		});
		rg_showsuswindow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				if (checkedId == R.id.rb_yesshow) {
					makeContentBlack();
				} else {
					makeContentGray();
				}
				
			}
		});

        // Read by the explore button, which compares its state with appFlag before reusing the
        // list.
        showSystemAppCheckBox = findViewById(R.id.show_system_app_check_box);

	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_explore:
            // Reloads only when the checkbox differs from the last loaded state. For example,
            // checking the box the first time gives false != true, so the full list is fetched and
            // appFlag becomes true.
            if (appFlag!= showSystemAppCheckBox.isChecked()) {
                appFlag = showSystemAppCheckBox.isChecked();
                if (appFlag) {
                    appInfos = manager.getAppInfos();
                } else {
                    appInfos = manager.getUserAppInfos();
                }
                appAdapter.notifyDataSetChanged();
            }
			// A new dialog is built on every click, but it reuses the same adapter, so the list is
			// not rebuilt each time.
			exploreDialog=new Dialog(this);
			exploreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			exploreDialog.setContentView(R.layout.dialog_explore);
			gv_app=exploreDialog.findViewById(R.id.gv_app);

            gv_app.setAdapter(appAdapter);
            gv_app.setOnItemClickListener(this);

            WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);   
            Display d  = m.getDefaultDisplay();  //为获取屏幕宽、高   
            
            Window dialogWindow = exploreDialog.getWindow();   
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值 
            // On a 1920 by 1080 display this gives a window 1344 pixels high and 540 pixels wide.
            p.height = (int) (d.getHeight() * 0.7); //高度设置为屏幕的0.7   
            p.width = (int) (d.getWidth() * 0.5);  //宽度设置为屏幕的0.5   
            dialogWindow.setAttributes(p); 
            exploreDialog.show();
			break;
		case R.id.btn_sure:

            // 保护时间的选项对应 times 中从下标 7 开始的取值
            Constant.protectStartTime=times[sp_setprotecttime.getSelectedItemPosition()+7];
            // The raw position is stored, not the time value, so that initView can pass it back to
            // setSelection. For example, position 2 saves "2" here and times[9] = "180" above.
            Constant.protectTimeId = "" + (sp_setprotecttime.getSelectedItemPosition());

            Constant.bootUpStart=rb_yesbootupstart.isChecked();
			Constant.protectStart=rb_yesprotect.isChecked();

			Constant.showSusWindow=rb_yesshow.isChecked();
			Constant.contentUseDefault=rb_contentdefault.isChecked();
			Constant.susWindowDiyContent=et_suscontent.getText().toString();

            // The position indexes times directly. For example, position 3 gives "5" and ID "3".
            Constant.bootUpTime=times[sp_bootuptime.getSelectedItemPosition()];
            Constant.bootUpTimeID= ""+sp_bootuptime.getSelectedItemPosition();

			// The row is written before the checks below, so a confirmation stopped by a toast
			// still leaves the new values in the database.
			helper.update(1, ""+Constant.bootUpStart, Constant.appName, ""+Constant.protectStart,
					Constant.protectStartTime, ""+Constant.showSusWindow, ""+Constant.contentUseDefault, Constant.susWindowDiyContent,
					Constant.appLabel, Constant.protectTimeId,Constant.bootUpTime,Constant.bootUpTimeID);


			if(!Constant.contentUseDefault&&(Constant.susWindowDiyContent==null||Constant.susWindowDiyContent.equals("")))
			{
				Toast.makeText(this, R.string.floating_window_custom_content_cannot_be_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Re-reads the row just written and requires both the package name (index 1) and the
			// label (index 7) to be non-empty.
			String str[]=getData();
			if(str[1]==null||"".equals(str[1])||str[7]==null||"".equals(str[7]))
			{
				Toast.makeText(this, R.string.the_target_program_cannot_be_empty, Toast.LENGTH_SHORT).show();
				break;
			}

            VsServiceUtil.check(this);
            initService();
            // Sent only after the row is saved and both checks pass, just before the screen
            // closes.
            Intent intent = new Intent("com.service.RELOAD_CONFIG");
            this.sendBroadcast(intent);
		
			finish();
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Disables the two content radio buttons and removes focus from the text field. The text field
	 * itself is not disabled.
	 */
	public void makeContentGray()
	{
		tv_suscontent.setTextColor(context.getResources().getColor(R.color.gray));
		rb_contentdefault.setTextColor(context.getResources().getColor(R.color.gray));
		rb_contentdiy.setTextColor(context.getResources().getColor(R.color.gray));
		et_suscontent.setTextColor(context.getResources().getColor(R.color.gray));
		
		rb_contentdefault.setFocusable(false);
		rb_contentdiy.setFocusable(false);
		et_suscontent.setFocusable(false);
		rb_contentdefault.setEnabled(false);
		rb_contentdiy.setEnabled(false);
		et_suscontent.setFocusableInTouchMode(false);
	}
	/**
	 * Reverses makeContentGray, re-enabling the content options and making the text field
	 * focusable again.
	 */
	public void makeContentBlack()
	{
		tv_suscontent.setTextColor(context.getResources().getColor(R.color.black));
		rb_contentdefault.setTextColor(context.getResources().getColor(R.color.black));
		rb_contentdiy.setTextColor(context.getResources().getColor(R.color.black));
		et_suscontent.setTextColor(context.getResources().getColor(R.color.black));
		
		et_suscontent.setFocusable(true);
		rb_contentdefault.setFocusable(true);
		rb_contentdiy.setFocusable(true);
		rb_contentdefault.setEnabled(true);
		rb_contentdiy.setEnabled(true);
		et_suscontent.setFocusableInTouchMode(true);
	}

	/**
	 * Reads the activity's appInfos field on every call, so assigning a new list and then calling
	 * notifyDataSetChanged is enough to show it. A null list counts as empty.
	 */
	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
        public MyAdapter()
        {
        	inflater=LayoutInflater.from(MainActivity.this);
        }

		public int getCount() {
			return appInfos==null?0:appInfos.size();
		}

		
		/**
		 * Returns no item and id 0, so onItemClick looks up the clicked app by position in
		 * appInfos.
		 */
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled row reuses the ViewHolder stored in its tag instead of finding its views
		 * again. The icon and label are still reset on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_gv, null);
				holder.iv = convertView.findViewById(R.id.icon_gv_iv);
				holder.tvName = convertView.findViewById(R.id.name_gv_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv.setImageDrawable(appInfos.get(position).getAppIcon());
			String name =appInfos.get(position).getAppLabel();
			holder.tvName.setText(name);

			return convertView;
		}
		
	}
	/**
	 * Reads the first row of the row 1 query into a fixed 11-slot array, without checking whether
	 * moveToFirst succeeded. The cursor is closed before returning.
	 */
	public String[] getData(){
        String strs[]=new String[numOfSet];
		Cursor c=helper.query();
		c.moveToFirst();
		strs[0]=c.getString(c.getColumnIndex("bootUpStart"));
		strs[1]=c.getString(c.getColumnIndex("appName"));
		strs[2]=c.getString(c.getColumnIndex("protectStart"));
		strs[3]=c.getString(c.getColumnIndex("protectStartTime"));
		strs[4]=c.getString(c.getColumnIndex("showSusWindow"));
		strs[5]=c.getString(c.getColumnIndex("contentUseDefault"));
		strs[6]=c.getString(c.getColumnIndex("susWindowDiyContent"));
		strs[7]=c.getString(c.getColumnIndex("appLabel"));
		strs[8]=c.getString(c.getColumnIndex("protectTimeId"));
        strs[9]=c.getString(c.getColumnIndex("bootuptime"));
        strs[10]=c.getString(c.getColumnIndex("bootuptimeId"));
		c.close();
		return strs;
	}

    class ViewHolder{
        ImageView iv;
        TextView tvName;
        TextView tvPackage;
    }

	/**
	 * The choice is kept only in Constant and the edit field until confirm writes it to the
	 * database. Leaving through cancel discards it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Constant.appName=appInfos.get(position).getPackageName();
		Constant.appLabel=appInfos.get(position).getAppLabel();
		et_setapp.setText(Constant.appLabel);
		exploreDialog.dismiss();
	}
}
