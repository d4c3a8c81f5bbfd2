/*
 * Runs the startup update check that decides whether the game activity can be launched and which
 * native game library it loads. onCreate checks the network, then a background thread tries each
 * configured server address in turn for the app's version; a newer version leads to a confirm
 * dialog, an APK download and an install. Otherwise a second thread fetches the game library's
 * version code and SHA-1 and picks the bundled library, the existing local copy, or a fresh
 * download that must pass a hash check. Worker threads and DownloadTask report back through the
 * static ver_up_handler and read the static main_instance, which onDestroy clears so that pending
 * loops, callbacks and messages stop. m_VersionInforList and the parser's current address carry
 * results from one step to the next.
 */
package com.braretia.android.game_common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretia.android.LibInfor;
import com.braretia.android.R;
import com.braretia.android.helper.AppHelper;
import com.braretia.android.helper.DataPullHelper;
import com.braretia.android.helper.DataPullHelper.ExeCBCRead;
import com.braretia.android.helper.DataPullHelperListener;
import com.braretia.android.helper.ExternalStorageHelper;
import com.braretia.android.helper.FileSystemHelper;
import com.braretia.android.helper.NetworkHelper;
import com.braretia.android.security.HashHelper;
import com.braretia.android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Subclasses supply the bundled library version code, the operating channel and the game activity
 * class; everything else in the update flow runs from onCreate.
 */
public abstract class VerUPActivity extends Activity
{
	//========== 常量定义
	public static final 	String 	LOG_TAG 				= "+++ VerUPActivity +++";
    /**
     * Asset path read by m_VerCfgParser in InitLogic; it yields the ordered server addresses that
     * both check loops try, one after another.
     */
    public static final 	String 	URL_CONFIG              = "base/data/version_check_config.xml";							//版本升级配置文件
	/**
	 * Values of Message.what handled by ver_up_handler: the app check thread sends 0, 1 and 2, the
	 * library check sends 4, 5, 6 and 7, and a finished app DownloadTask sends 3 with the APK path
	 * in obj.
	 */
	public static final 	int 	MSG_VERUP_APP_VERSION_NOTFOUND = 0;															    //APP版本没有找到
	public static final 	int 	MSG_VERUP_APP_UPGRADE_REQUIRE = 1;															    //APP需要升级
	public static final 	int 	MSG_VERUP_APP_UPGRADE_NO_NEED = 2;															    //APP不需要升级
	public static final 	int 	MSG_VERUP_APP_INSTALL = 3;																		//APP安装
	public static final 	int 	MSG_VERUP_LIB_GAME_VERSION_NOTFOUND = 4;															    //LibGame版本没有找到
	public static final 	int 	MSG_VERUP_LIB_GAME_UPGRADE_REQUIRE = 5;															    //LibGame需要升级
	public static final 	int 	MSG_VERUP_LIB_GAME_UPGRADE_NO_NEED = 6;															    //LibGame不需要升级
	public static final 	int 	MSG_VERUP_LIB_GAME_VERSION_FORMAT_ERROR = 7;															    //LibGame服务器版本格式错误
	/**
	 * Ids passed to onCreateDialog, which maps each one to a CreateDialog_ method; the confirm
	 * dialog's buttons and CloseDialog dismiss by the same id.
	 */
	public static final 	int 	DIALOG_ID_APP_CHECK_PROGRESS = 1;																//APP检测的进度提示对话框
	public static final 	int 	DIALOG_ID_APP_DOWNLOAD_CONFIRM = 2;																//APP下载的确认对话框
	public static final 	int 	DIALOG_ID_APP_DOWNLOAD_PROGRESS = 3;																//APP下载的进度提示对话框
	public static final 	int 	DIALOG_ID_LIB_GAME_CHECK_PROGRESS = 4;																//LIB_GAME检测的进度提示对话框
	public static final 	int 	DIALOG_ID_LIB_GAME_DOWNLOAD_PROGRESS = 5;																//LIB_GAME下载的进度提示对话框

	//==========  内部类
    static class DownloadTask extends AsyncTask<Void, Float, DataPullHelper.ExeResult>
    {
        /**
         * Picks the hint strings, the free-space label and the post-download action.
         */
        enum TaskType
        {
            APP,
            LIBGAME
        }

        /**
         * These public fields must be set before execute(); isStop is also written from the
         * download dialogs' dismiss listeners and read on the download thread.
         */
        public TaskType             eTaskType = TaskType.APP;
        public String               strUrl    = null;                       // 下载目标URL
        public String               strFile   = null;                       // 下载结果走文件
        public boolean              isStop    = false;                      // 下载停止标志

        //外部调度助手
        DataPullHelper dataPullHelper = new DataPullHelper(DataPullHelper.PullMode.DOWNLOAD);


        public DownloadTask(TaskType type)
        {
            eTaskType = type;

            // The listener sees every chunk the helper reads, which is the only point where a
            // running download can be stopped.
            dataPullHelper.SetListener(
                new DataPullHelperListener()
                {
                    // Returning BREAK stops the transfer when the user has asked to stop or the
                    // activity is gone, so the download does not outlive main_instance.
                    public DataPullHelper.ExeCBCRead DataPullHelper_Download_Read(DataPullHelper obj, byte[] pData)
                    {
                        DataPullHelper.ExeCBCRead rslt = DataPullHelper.ExeCBCRead.CONTINUE;

                        if (isStop || main_instance == null)
                        {
                            rslt = DataPullHelper.ExeCBCRead.BREAK;
                            Log.e(LOG_TAG, "DataPullHelper_Download_Read > Stop At > " + obj.GetProgress() + " -> " + obj.GetDownloadedSize() + ", " + obj.GetDataSize());
                        }
                        else
                        {
                            // GetProgress is passed through as a fraction; onProgressUpdate
                            // multiplies it by 100 for the percentage.
                            publishProgress(obj.GetProgress());
                        }

                        return rslt;
                    }

                    // Unused in DOWNLOAD mode; CONTINUE keeps the helper going if it is ever
                    // called.
                    public DataPullHelper.ExeCBCRead DataPullHelper_Version_ReadLine(DataPullHelper obj, String line)
                    {
                        return DataPullHelper.ExeCBCRead.CONTINUE;
                    }
                }
            );
        }

        /**
         * Runs on the AsyncTask worker thread; the URL and file chosen by AppDownloadStart or
         * LibGameDownloadStart are applied here.
         */
        @Override
        protected DataPullHelper.ExeResult doInBackground(Void... params)
        {
            //设定参数
            dataPullHelper.SetUrl(strUrl);
            dataPullHelper.SetDesFile(strFile);

            //执行下载
            isStop = false;
            DataPullHelper.ExeResult rslt = dataPullHelper.Execute();

            if(strUrl != null)Log.e(LOG_TAG, "DownloadTask FNISH URL >> " + strUrl);
            if(strFile != null)Log.e(LOG_TAG, "DownloadTask FNISH FILE >> " + strFile);
            Log.e(LOG_TAG, "DownloadTask FNISH RET >> " + rslt);

            return rslt;
        }

        @Override
        protected void onPreExecute()
        {
            super .onPreExecute();

            if(main_instance == null)return;
            if (eTaskType == TaskType.APP)
            {
                ;
            }
            else if (eTaskType == TaskType.LIBGAME)
            {
                ;
            }
        }

        /**
         * Runs on the UI thread and builds a hint such as "<task> [<done>/<total>] - 42% <free
         * space>".
         */
        @Override
        protected void onProgressUpdate(Float... values)
        {
            super .onProgressUpdate(values);

            if(main_instance == null)return;

            // The cast truncates: a progress of 0.425 gives 42.5 and then 42.
            int nPro            = (int )(values[0] * 100.0f);
            String strTask      = null;
            String strStatus    = null;

            if (eTaskType == TaskType.APP)
            {
                strTask = main_instance.getString(R.string.jyzy_app_downloading_msg);
                if(strTask == null)strTask = "App Download";

                // APP shows external storage free space when external storage is available and app
                // data space otherwise; LIBGAME always shows app data space, since the library is
                // written under the app's local path.
                strStatus = main_instance.get_storage_available_size();
            }
            else if (eTaskType == TaskType.LIBGAME)
            {
                strTask = main_instance.getString(R.string.jyzy_lib_game_downloading_msg);
                if(strTask == null)strTask = "LibGame Download";

                strStatus = main_instance.get_app_data_available_size();
            }

            String str = (strTask == null) ? "Downloading" : strTask;
            str += " [";

            // Sizes the formatter cannot render are left out, so the brackets may end up holding
            // only one size or none.
            String strSize = FileSystemHelper.get_file_size_txt(dataPullHelper.GetDownloadedSize());
            if(strSize != null)str += strSize;

            strSize = FileSystemHelper.get_file_size_txt(dataPullHelper.GetDataSize());
            if(strSize != null)str += ("/" + strSize);

           str += "] - ";
            str += nPro;
            str += "% ";

            if(strStatus != null)str += strStatus;

            main_instance.SetHintText(str);
        }

        /**
         * Runs on the UI thread unless the task was cancelled; the result decides between install,
         * library start, a return to the upgrade hint, or an error hint.
         */
        @Override
        protected void onPostExecute(DataPullHelper.ExeResult exeResult)
        {
            super .onPostExecute(exeResult);

            if(main_instance == null)return;
            if (eTaskType == TaskType.APP)
            {
                android.util.Log.e(LOG_TAG, "!!! App DownloadTask [ FINISH ] >> " + exeResult);

                // Installation goes through the handler so it follows the same
                // MSG_VERUP_APP_INSTALL path, which also finishes this activity.
                if (exeResult == DataPullHelper.ExeResult.OK)
                {
                    Message msg = new Message();
                    msg.what = MSG_VERUP_APP_INSTALL;
                    msg.obj = strFile;
                    ver_up_handler.sendMessage(msg);
                }
                 else if(exeResult == DataPullHelper.ExeResult.INTERRUPT_BY_CALLBACK)
                 {
                     main_instance.SetHintText(R.string.jyzy_app_upgrade_require);
                 }
                else
                {
                   // Other failures show the error string followed by the library and app version
                   // info and the result code, to help diagnose the failure.
                   String str      = main_instance.get_libandroid_and_app_infor();
                   String strError = main_instance.getString(R.string.jyzy_error_app_download);
                   if(str != null)strError += str;
                   strError += " ExeResult: ";
                   strError += exeResult;

                   main_instance.SetHintText(strError);
                }
            }
            else if (eTaskType == TaskType.LIBGAME)
            {
                android.util.Log.e(LOG_TAG, "!!! LibGame DownloadTask  [ FINISH ] >> " + exeResult);

                if (exeResult == DataPullHelper.ExeResult.OK)
                {
                    android.util.Log.e(LOG_TAG, "!!! LibGame DownloadTask  [ FINISH ] >> verify start");
                    // The downloaded file must match the server SHA-1 before anything is saved; on
                    // a mismatch the stored version code keeps its old value, so a later check
                    // with a higher server code still asks for a download.
                    if(main_instance.is_local_libgame_hash_same_with_server())
                    {
                        // The server code becomes the local code, so later checks compare against
                        // it; clearing m_isLoadDefaultLibGame makes GameStart load the file just
                        // downloaded.
                        LibGameHelper.save_version_code(main_instance, main_instance.m_nServerLibGameVersionCode);
                        main_instance.m_isLoadDefaultLibGame = false;
                        main_instance.GameStart();
                    }
                    else
                    {
                        main_instance.SetHintText(R.string.jyzy_error_lib_game_hash_verify_fail_after_dld);
                    }
                }
                else if(exeResult == DataPullHelper.ExeResult.INTERRUPT_BY_CALLBACK)
                {
                    main_instance.SetHintText(R.string.jyzy_lib_game_upgrade_require);
                }
                else
                {
                    String str      = main_instance.get_libandroid_and_app_infor();
                    String strError = main_instance.getString(R.string.jyzy_error_lib_game_download);
                    if(str != null)strError += str;
                    strError += " ExeResult: ";
                    strError += exeResult;

                    main_instance.SetHintText(strError);
                }
            }
        }

        /**
         * After cancel(true) from onDestroy, AsyncTask calls this instead of onPostExecute, so no
         * install or game start happens.
         */
        @Override
        protected void onCancelled()
        {
            super .onCancelled();
        }
    }
	
	
	//========== 成员变量
	protected RelativeLayout 			m_ViewRootBottom;

	protected RelativeLayout 			m_ViewRootTop;

	/**
	 * Every status message goes through SetHintText into this view; it is null until InitUI runs.
	 */
	protected TextView 					m_TxtHint;
	
	/**
	 * Holds the server address list and a current index shared by the app check, the library check
	 * and both downloads, so they all use whichever address last answered.
	 */
	protected VerUPConfigParser			m_VerCfgParser = new VerUPConfigParser();				//版本升级的配置对象	
	
	/**
	 * Read once in InitLogic and compared with the first line of the app version response.
	 */
	protected int 						m_nAppVersionCode = 0;									//本地APP当前的版本号
	/**
	 * Loaded from LibGameHelper in InitLogic; is_lib_game_upgrade_require compares it with the
	 * server code.
	 */
	protected int 						m_nLibGameVersionCode = 0;									//本地LibGame当前的版本号
	protected int 						m_nServerLibGameVersionCode = 0;									//服务器上LibGame最新的版本号
	protected String                    m_ServerLibGameHashSHA1 = "";
	/**
	 * True makes LoadLib use the bundled library by name; false makes it load the local file by
	 * absolute path.
	 */
	protected boolean                   m_isLoadDefaultLibGame = false;
	protected ArrayList<String> 		m_VersionInforList = new ArrayList<String>();	//版本信息的解析列表

	/**
	 * Each task is created once per activity, and an AsyncTask can be executed only once, so each
	 * download can start at most once per activity instance.
	 */
	protected DownloadTask 				m_AppDLDTask = new DownloadTask(DownloadTask.TaskType.APP);
	protected DownloadTask 				m_LibGameDLDTask = new DownloadTask(DownloadTask.TaskType.LIBGAME);

    /**
     * Set in onPrepareDialog and cleared in CloseDialog.
     */
    protected Dialog                    m_curDialog = null;

    //========== 实例
    public static VerUPActivity main_instance = null;

    //========== Handler
    public static Handler ver_up_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are dropped.
            if(main_instance == null)return;

            switch(msg.what)
            {
                case MSG_VERUP_APP_VERSION_NOTFOUND:
                    main_instance.SetHintText(R.string.jyzy_error_app_version_not_found);
                break;

                // The app is current, so the chain continues with the game library check.
                case MSG_VERUP_APP_UPGRADE_NO_NEED:
                {
                    //没有更新需要，接着检测库游戏代码版本情况
                    main_instance.LibGameCheckStart();
                }
                break;

                case MSG_VERUP_APP_UPGRADE_REQUIRE:
                {
                    //需要APP升级，显示确认更新对话框
                    main_instance.SetHintText(R.string.jyzy_app_upgrade_require);
                    main_instance.showDialog(DIALOG_ID_APP_DOWNLOAD_CONFIRM);
                }
                break;

                case MSG_VERUP_APP_INSTALL:
                {
                    // Installation is handed to the system, and this activity closes rather than
                    // starting the game.
                    AppHelper.install_app(main_instance, (String)msg.obj);
                    main_instance.finish();
                }
                break;

                case MSG_VERUP_LIB_GAME_VERSION_NOTFOUND:
                {
                    main_instance.SetHintText(R.string.jyzy_error_lib_game_version_not_found);
                }
                break;

                case MSG_VERUP_LIB_GAME_VERSION_FORMAT_ERROR:
                {
                    main_instance.SetHintText(R.string.jyzy_error_lib_game_version_format_error);
                }
                break;

                // Either the bundled library is new enough or the local copy matches, so the game
                // starts without a download.
                case MSG_VERUP_LIB_GAME_UPGRADE_NO_NEED:
                {
                    main_instance.GameStart();
                }
                break;

                case MSG_VERUP_LIB_GAME_UPGRADE_REQUIRE:
                {
                    main_instance.LibGameDownloadStart();
                }
                break;

                default:
                    break;
            }
        }
    };
	
	//========== 事件回调
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order below matters: main_instance and the channel must be set before the logic
		// starts, and InitLogic loads the config before LogicStart reads it.
		super .onCreate(savedInstanceState);

        //设置界面
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.jyzy_version_upgrade);

        //设定实例
        main_instance = this;

        // The default version code is set before the log line that prints it.
        OperatingChannel.eOperChanlID = GetOperatingChannelID();
        LibGameHelper.set_default_version_code(GetDefaultLibGameVersionCode());

        android.util.Log.e(LOG_TAG, "++++++++++ onCreate ++++++++++" + get_libandroid_and_app_and_libgame_infor());

		//初始化逻辑
		InitLogic();
		
		//初始化UI
		InitUI();
		
		//开始逻辑
		LogicStart();
	}

    /**
     * An unknown id returns null, which makes the framework ignore the showDialog request.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case DIALOG_ID_APP_CHECK_PROGRESS:
                dialog = CreateDialog_AppCheckProgress();
            break;

            case DIALOG_ID_APP_DOWNLOAD_CONFIRM:
                dialog = CreateDialog_AppDownloadConfirm();
            break;

            case DIALOG_ID_APP_DOWNLOAD_PROGRESS:
                dialog = CreateDialog_AppDownloadProgress();
            break;

            case DIALOG_ID_LIB_GAME_CHECK_PROGRESS:
                dialog = CreateDialog_GameLibCheckProgress();
            break;

            case DIALOG_ID_LIB_GAME_DOWNLOAD_PROGRESS:
                dialog = CreateDialog_LibGameDownloadProgress();
            break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        android.util.Log.e(LOG_TAG, "++++++++++ onDestroy ++++++++++");
        // Clearing the instance first ends the check loops and makes the download callbacks return
        // BREAK.
        main_instance = null;

        // cancel(true) interrupts a running download; on a task that was never executed it only
        // marks the task as cancelled.
        m_AppDLDTask.cancel(true);
        m_LibGameDLDTask.cancel(true);

        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        Log.e(LOG_TAG, "onPrepareDialog >> " + id);

        // Records whichever dialog is about to be shown; CloseDialog clears it again.
        m_curDialog = dialog;

        super.onPrepareDialog(id, dialog);
    }

    //========== 逻辑处理
    protected static boolean is_app_upgrade_require(int nCurVerCode, ArrayList<String> list)
    {
        boolean isUpgradeRequire = false;
        if(list == null || list.isEmpty())return isUpgradeRequire;
        try
        {
            int nNewVerCode = Integer.parseInt(list.get(0));
            Log.e(LOG_TAG, "is_app_upgrade_require > " + list.toString() + ", NewVerCode = " + nNewVerCode + ", CurVerCode = " + nCurVerCode);
            isUpgradeRequire = (nNewVerCode > nCurVerCode);
        }
        catch (Exception e)
        {
            isUpgradeRequire = false;
            Log.e(LOG_TAG, "is_app_upgrade_require > Exception" + e.toString());
        }

        return isUpgradeRequire;
    }

    /**
     * Looks up the shared views and then lets InitCustomUI, which subclasses can override, add the
     * artwork.
     */
    protected int InitUI()
	{
        m_ViewRootBottom = findViewById(R.id.view_root_bottom);
        m_ViewRootTop    = findViewById(R.id.view_root_top);
		m_TxtHint        = findViewById(R.id.txt_hint);
		
		return InitCustomUI();
	}
	
	/**
	 * Inflates the default layout into the bottom root and decodes the background image from
	 * assets. Any failure, such as a missing asset, switches the hint to white text, presumably so
	 * it stays readable without the background, and still returns 0.
	 */
	protected int InitCustomUI()
	{
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.jyzy_main_default, m_ViewRootBottom);

            ImageView imgBg         = view.findViewById(R.id.img_bg);
            ImageView imgLogoChr    = view.findViewById(R.id.img_logo_character);
            ImageView imgLogoName   = view.findViewById(R.id.img_logo_name);

            Display display = getWindowManager().getDefaultDisplay();
            float   fScale  = display.getWidth() / 800.0f;

            Log.e(LOG_TAG, "InitUI Screen[ " + display.getWidth() + ", " + display.getHeight() + " ] " + fScale);

            InputStream is = getAssets().open("base/texture/base_home_bg.png");
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            imgBg.setImageBitmap(bm);
        }
        catch (Exception e)
        {
            SetHintTextColor(Color.WHITE);
            return 0;
        }

		return 0;
	}
	
	/**
	 * Loads the server list and both local version codes; this must run before LogicStart, because
	 * the check threads read these fields.
	 */
	protected int InitLogic()
	{	
		m_VerCfgParser.LoadConfig(this, URL_CONFIG);

        m_nAppVersionCode = AppHelper.get_version_code(this);
        m_nLibGameVersionCode = LibGameHelper.load_version_code(this);
        m_isLoadDefaultLibGame = false;

		return 0;
	}

    /**
     * With no active network the flow stops at a hint; the code offers no retry.
     */
    protected int LogicStart()
    {
        SetHintText(R.string.jyzy_network_checking_msg);

        if(NetworkHelper.is_connected_of_active_network(this))
        {
            AppCheckStart();
        }
        else
        {
            SetHintText(R.string.jyzy_network_not_available);
        }

        return 0;
    }

	/**
	 * Starts a thread that walks the server addresses from the first, stopping at the first OK
	 * response. For example, if address 0 fails and address 1 answers, the parser stays on index
	 * 1, and AppDownloadStart and LibGameCheckStart then use that address.
	 */
	protected int AppCheckStart()
	{		
		SetHintText(R.string.jyzy_app_checking_msg);
		
		new Thread
		(
			new Runnable() 
			{				
				public void run()
				{					
					DataPullHelper obj = new DataPullHelper(DataPullHelper.PullMode.VERSION);
					
					obj.SetListener
					(
						new DataPullHelperListener()
						{
							public ExeCBCRead DataPullHelper_Download_Read(DataPullHelper obj, byte[] pData)
							{
								return ExeCBCRead.BREAK;
							}
							
							public ExeCBCRead DataPullHelper_Version_ReadLine(DataPullHelper obj, String line)
							{
								ExeCBCRead rslt = ExeCBCRead.CONTINUE;
								
								if(main_instance == null)
								{
									rslt = ExeCBCRead.BREAK;
								}
								else
								{
									// Each response line is added from the worker thread; reading
									// is cut off if the activity has gone.
									m_VersionInforList.add(line);	
								}
								
								return rslt;
							}
						}
					);

					// The app check always starts from the first address.
					m_VerCfgParser.ResetIndex();
					while(main_instance != null)
					{			
						// Clearing before each attempt keeps partial lines from a failed address
						// out of the next result.
						m_VersionInforList.clear();
						
						String strUrl = m_VerCfgParser.CurrentIPConfig();
						// A null address is skipped, but the end-of-list check below still runs.
						if(strUrl != null)				
						{
							strUrl = VerUPConfigHelper.get_app_version_url(strUrl);
							obj.SetUrl(strUrl);
							
							DataPullHelper.ExeResult result = obj.Execute();
							Log.e(LOG_TAG, "AppCheck > result = " + result + ", infor = " + m_VersionInforList.toString());
							if(result == DataPullHelper.ExeResult.OK)
							{					
								if( is_app_upgrade_require(m_nAppVersionCode, m_VersionInforList))
								{
									ver_up_handler.sendEmptyMessage(MSG_VERUP_APP_UPGRADE_REQUIRE);
								}
								else
								{
									ver_up_handler.sendEmptyMessage(MSG_VERUP_APP_UPGRADE_NO_NEED);
								}
								
								// Leaving the loop without calling NextIndex keeps the answering
								// address current for the later steps.
								break;														
							}
						}
						
						// After a failure, the last address ends the search with not-found;
						// otherwise the next address is tried.
						if(m_VerCfgParser.IsCurrentIndexEnd())
						{
							ver_up_handler.sendEmptyMessage( MSG_VERUP_APP_VERSION_NOTFOUND );
							break;										
						}
						else
						{
							m_VerCfgParser.NextIndex();
						}
					}
				}
			},
			"App Version Check"
		).start();
		
		return 0; 
	}
	
	protected int AppDownloadStart()
	{	
		SetHintText(R.string.jyzy_app_downloading_msg);
		
		String strApkPath = VerUPCache.get_apk_cache_root_path(this);
		
		String strUrl = VerUPConfigHelper.get_app_apk_url(m_VerCfgParser.CurrentIPConfig(), m_VersionInforList.get(2));		
		String strFile = strApkPath + m_VersionInforList.get(2) + ".apk";
		
		m_AppDLDTask.strUrl = strUrl;
		m_AppDLDTask.strFile = strFile;		
		m_AppDLDTask.isStop = false;
		m_AppDLDTask.execute();
		
		return 0;
	}

    /**
     * Unlike the app check, this does not reset the parser index, so it starts at the address that
     * answered the app check.
     */
    protected int LibGameCheckStart()
    {
        SetHintText(R.string.jyzy_lib_game_checking_msg);

        new Thread
        (
             new Runnable()
             {
                 public void run()
                 {
                     DataPullHelper obj = new DataPullHelper(DataPullHelper.PullMode.VERSION);

                     obj.SetListener(
                         new DataPullHelperListener() {
                             public ExeCBCRead DataPullHelper_Download_Read(DataPullHelper obj, byte[] pData) {
                                 return ExeCBCRead.BREAK;
                             }

                             public ExeCBCRead DataPullHelper_Version_ReadLine(DataPullHelper obj, String line) {
                                 ExeCBCRead rslt = ExeCBCRead.CONTINUE;

                                 if (main_instance == null) {
                                     rslt = ExeCBCRead.BREAK;
                                 } else {
                                     m_VersionInforList.add(line);
                                 }

                                 return rslt;
                             }
                         }
                     );

                     while (main_instance != null) {
                         m_VersionInforList.clear();

                         String strUrl = m_VerCfgParser.CurrentIPConfig();
                         if (strUrl != null)
                         {
                             strUrl = VerUPConfigHelper.get_lib_game_version_url(strUrl);
                             obj.SetUrl(strUrl);

                             DataPullHelper.ExeResult result = obj.Execute();
                             Log.e(LOG_TAG, "LibGameCheck > result = " + result + ", infor = " + m_VersionInforList.toString());
                             if (result == DataPullHelper.ExeResult.OK)
                             {
                                 //请求服务器更新信息成功
                                 main_instance.LibGameCheckResponseOK();
                                 break;
                             }
                         }

                         // An exhausted address list reports that no library version was found.
                         if (m_VerCfgParser.IsCurrentIndexEnd()) {
                             ver_up_handler.sendEmptyMessage(MSG_VERUP_LIB_GAME_VERSION_NOTFOUND);
                             break;
                         } else {
                             m_VerCfgParser.NextIndex();
                         }
                     }
                 }
             },
             "Lib Game Version Check"
        ).start();

        return 0;
    }

    /**
     * Returns -1 for a malformed response, 1 when the bundled library is chosen, and 0 when the
     * local copy is used or a download is required. For example, a server code of 7 with a bundled
     * code of 8 returns 1 without checking the local file.
     */
    protected int LibGameCheckResponseOK()
    {
        int nRet = 1;

        // Both -1 and -10 from the parser are treated the same: as a format error.
        if (get_libgame_infor_from_list() != 0)
        {
            ver_up_handler.sendEmptyMessage(MSG_VERUP_LIB_GAME_VERSION_FORMAT_ERROR);
            nRet = -1;
        }
        else
        {
            // The bundled library is preferred, and the local file is checked only when the
            // bundled one is too old and does not match the hash.
            if( is_default_lib_game_available())
            {
                //使用默认的库就足够了
                m_isLoadDefaultLibGame = true;
                ver_up_handler.sendEmptyMessage(MSG_VERUP_LIB_GAME_UPGRADE_NO_NEED);
            }
            else
            {
                m_isLoadDefaultLibGame = false;

                if( is_lib_game_upgrade_require())
                {
                    ver_up_handler.sendEmptyMessage(MSG_VERUP_LIB_GAME_UPGRADE_REQUIRE);
                }
                else
                {
                    ver_up_handler.sendEmptyMessage(MSG_VERUP_LIB_GAME_UPGRADE_NO_NEED);
                }
                nRet = 0;
            }
        }

        return nRet;
    }



    /**
     * Runs when MSG_VERUP_LIB_GAME_UPGRADE_REQUIRE arrives. It downloads from the current server
     * address straight to the local library path, and onPostExecute verifies the file before it is
     * loaded.
     */
    protected int LibGameDownloadStart()
    {
        SetHintText(R.string.jyzy_lib_game_downloading_msg);

        String strUrl = VerUPConfigHelper.get_lib_game_sofile_url(m_VerCfgParser.CurrentIPConfig());
        m_LibGameDLDTask.strUrl = strUrl;
        m_LibGameDLDTask.strFile = LibGameHelper.get_full_path_of_local(this);
        m_LibGameDLDTask.isStop = false;
        m_LibGameDLDTask.execute();

        return 0;
    }

    /**
     * Returns 1 after loading the bundled library by name from the app's native library
     * directories, or 0 after loading the downloaded file by its absolute path; link errors are
     * not caught here.
     */
    protected int LoadLib(boolean isLoadDefaultLib)
    {
        int nRet = 0;

        if(isLoadDefaultLib)
        {
            System.loadLibrary("game");
            nRet = 1;
        }
        else
        {
            String strLib = LibGameHelper.get_full_path_of_local(this);
            System.load(strLib);
        }

        return nRet;
    }


    /**
     * The library is loaded before the game activity starts, so its native code is already in the
     * process. A null activity class returns -1 and leaves this screen open.
     */
    protected int GameStart()
    {
        LoadLib(m_isLoadDefaultLibGame);
        android.util.Log.e(LOG_TAG, "++++++++++ GameStart ++++++++++" + get_libandroid_and_app_and_libgame_infor());

        Class <? extends Activity > activClass = GetGameActivityClass();
        if(activClass == null)return -1;

        Intent intent = new Intent(this, activClass);
        startActivity(intent);

        this.finish();

        return 0;
    }

    /**
     * Produces the app data label, then the available-size label, then the free space, or null if
     * the size cannot be formatted.
     */
    protected String get_app_data_available_size()
    {
        String strSpace = FileSystemHelper.get_file_size_txt(FileSystemHelper.get_available_size(AppHelper.get_app_data_root_path(this)));
        if(strSpace == null)return null;

        String str = getString(R.string.jyzy_app_data_path);
        if(str == null)str = "";

        String strLbl = getString(R.string.jyzy_available_size);
        if(strLbl != null)str += strLbl;

        str += strSpace;

        return str;
    }

    protected String get_external_storage_available_size()
    {
        String strSpace = FileSystemHelper.get_file_size_txt(FileSystemHelper.get_available_size(ExternalStorageHelper.get_root_path()));
        if(strSpace == null)return null;

        String str = getString(R.string.jyzy_sd_card);
        if(str == null)str = "";

        String strLbl = getString(R.string.jyzy_available_size);
        if(strLbl != null)str += strLbl;

        str += strSpace;

        return str;
    }

    /**
     * Chooses the external storage text when that storage is available and the app data text
     * otherwise.
     */
    protected String get_storage_available_size()
    {
        if(ExternalStorageHelper.is_available())return get_external_storage_available_size();
        return get_app_data_available_size();
    }

    /**
     * Builds "{ libA = <lib info> ~ app = <app info> }", with placeholder text for any info that
     * is null; error hints append it.
     */
    protected String get_libandroid_and_app_infor()
    {
        String str = "{ libA = ";
        String strLibVersionInfor = LibInfor.get_version_infor();
        if(strLibVersionInfor == null)strLibVersionInfor = "[ libA ver info unkwn ]";
        str += strLibVersionInfor;

        str += " ~ app = ";
        String strAppVersionInfor = AppHelper.get_verion_infor(this);
        if(strAppVersionInfor == null)strAppVersionInfor = "[ app ver info unkwn ]";
        str += strAppVersionInfor;

        str += " }";

        return str;
    }

    /**
     * Adds the bundled library code and the stored local library code to the same format, for the
     * lifecycle logs.
     */
    protected String get_libandroid_and_app_and_libgame_infor()
    {
        String str = "{ libA = ";
        String strLibVersionInfor = LibInfor.get_version_infor();
        if(strLibVersionInfor == null)strLibVersionInfor = "[ libA ver info unkwn ]";
        str += strLibVersionInfor;

        str += " ~ app = ";
        String strAppVersionInfor = AppHelper.get_verion_infor(this);
        if(strAppVersionInfor == null)strAppVersionInfor = "[ app ver info unkwn ]";
        str += strAppVersionInfor;

        str += " ~ DlibG = ";
        str += LibGameHelper.get_default_version_code();

        str += " ~ libG = ";
        str += LibGameHelper.load_version_code(this);

        str += " }";

        return str;
    }

    protected int get_libgame_infor_from_list()
    {
        int nRet = 0;

        android.util.Log.e(LOG_TAG, "get_libgame_infor_from_list > LIST " + m_VersionInforList.toString() + ", CurVerCode = " + m_nLibGameVersionCode);

        if(m_VersionInforList.size() < 2)
        {
            android.util.Log.e(LOG_TAG, "get_libgame_infor_from_list > WRONG SIZE > " + m_VersionInforList.size ());
            nRet = -1;
        }
        else
        {
            m_ServerLibGameHashSHA1 = m_VersionInforList.get(1);
            try
            {
                m_nServerLibGameVersionCode = Integer.parseInt(m_VersionInforList.get(0));
            }
            catch (Exception e)
            {
                android.util.Log.e(LOG_TAG, "get_libgame_infor_from_list > Exception > " + e.toString ());
                return -10;
            }

            android.util.Log.e(LOG_TAG, "get_libgame_infor_from_list > OK > ServerVerCode = " + m_nServerLibGameVersionCode + ", ServerHash = " + m_ServerLibGameHashSHA1);
        }

        return nRet;
    }

    /**
     * Returns true when the local file is missing, when the server code is higher than the stored
     * code (for example 6 against 5), or when the codes allow it but the file's SHA-1 differs. A
     * null path returns false.
     */
    protected boolean is_lib_game_upgrade_require()
    {
        boolean isRequire = false;

        String strFile = LibGameHelper.get_full_path_of_local(this);
        if(strFile == null)
        {
            android.util.Log.e(LOG_TAG, "is_lib_game_upgrade_require >> !!!!!!!!!! lib file is null !!!!!!!!!!");
        }
        else
        {
            File file = new File(strFile);
            if(!file.exists())
            {
                //本地库不存在，需要下载
                isRequire = true;
                android.util.Log.e(LOG_TAG, "is_lib_game_upgrade_require >> !!!!!!!!!! lib file not exists !!!!!!!!!! " + strFile);
            }
            else
            {
                android.util.Log.e(LOG_TAG, "is_lib_game_upgrade_require >> lvc = " + m_nLibGameVersionCode + ", svc = " + m_nServerLibGameVersionCode);

                //先按照版本号大小比较
                if(m_nServerLibGameVersionCode > m_nLibGameVersionCode)
                {
                    //服务器上的版本较新
                    isRequire = true;

                    android.util.Log.e(LOG_TAG, "is_lib_game_upgrade_require >> NEED by vc check");
                }
                else
                {
                    //再按照哈希值比较
                    boolean isSame = is_libgame_hash_same_with_server(file);

                    android.util.Log.e(LOG_TAG, "is_lib_game_upgrade_require > is same? = " + isSame);

                    isRequire = !isSame;
                }
            }
        }

        return isRequire;
    }

    /**
     * Returns true without hashing when the bundled code is at least the server code (for example
     * 7 against 7). For an older bundled file it falls back to comparing the file's SHA-1; a
     * missing file or null path gives false.
     */
    protected boolean is_default_lib_game_available()
    {
        boolean isAvailable = false;

        String strFile = LibGameHelper.get_full_path_of_default(this);
        if(strFile == null)
        {
            android.util.Log.e(LOG_TAG, "is_default_lib_game_available >> !!!!!!!!!! lib file is null !!!!!!!!!!");
        }
        else
        {
            File file = new File(strFile);
            if(!file.exists())
            {
                android.util.Log.e(LOG_TAG, "is_default_lib_game_available >> !!!!!!!!!! lib file not exists !!!!!!!!!! " + strFile);
            }
            else
            {
                android.util.Log.e(LOG_TAG, "is_default_lib_game_available >> dvc = " + LibGameHelper.get_default_version_code() + ", svc = " + m_nServerLibGameVersionCode);

                //先按照版本号大小比较
                if(LibGameHelper.get_default_version_code() >= m_nServerLibGameVersionCode)
                {
                    //本地默认库最新
                    isAvailable = true;
                    android.util.Log.e(LOG_TAG, "is_default_lib_game_available >> OK by vc check");
                }
                else
                {
                    //再按照哈希值比较
                    isAvailable = is_libgame_hash_same_with_server(file);

                    android.util.Log.e(LOG_TAG, "is_default_lib_game_available > is same? = " + isAvailable);
                }
            }
        }

        return isAvailable;
    }

    /**
     * A null path counts as a mismatch.
     */
    protected boolean is_libgame_hash_same_with_server(String strFile)
    {
        if(strFile == null)
        {
            android.util.Log.e(LOG_TAG, "is_local_libgame_hash_same_with_server > str file is null");
            return false;
        }

        return is_libgame_hash_same_with_server(new File(strFile));
    }

    /**
     * A file that cannot be hashed counts as a mismatch, so callers treat it as needing a download
     * or as unusable.
     */
    protected boolean is_libgame_hash_same_with_server(File file)
    {
        String strCurHash = HashHelper.get_file_hash_sha1(file);
        if(strCurHash == null)
        {
            android.util.Log.e(LOG_TAG, "is_libgame_hash_same_with_server > local hash get failed");
            return false;
        }

        android.util.Log.e(LOG_TAG, "is_libgame_hash_same_with_server > local hash = " + strCurHash);
        android.util.Log.e(LOG_TAG, "is_libgame_hash_same_with_server > server hash = " + m_ServerLibGameHashSHA1);

        return strCurHash.equals(m_ServerLibGameHashSHA1);
    }

    /**
     * Used after a download to verify the file that was just written.
     */
    protected boolean is_local_libgame_hash_same_with_server()
    {
        String strFile = LibGameHelper.get_full_path_of_local(this);

        return is_libgame_hash_same_with_server(strFile);
    }

    /**
     * Read in onCreate before any check runs; the value also decides whether the bundled library
     * is enough.
     */
    protected abstract int GetDefaultLibGameVersionCode();
    protected abstract OperatingChannel.OperChanlID GetOperatingChannelID();
    /**
     * Started by GameStart after the library loads; null stops the launch.
     */
    protected abstract Class <? extends Activity > GetGameActivityClass();

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	protected int SetHintText(int nResID)
	{
		return SetHintText(getString(nResID));
	}
	
	/**
	 * Returns -1 before InitUI has set the view and -2 for null text, in which case the current
	 * text stays unchanged.
	 */
	protected int SetHintText(String strText)
	{
		int nRet = 0;
		if(m_TxtHint == null)
		{
			nRet = -1;
		}
		else if(strText == null)
		{
			nRet = -2;
		}
		else
		{
			m_TxtHint.setText(strText);	
		}
		
		return nRet;
	}
	
	/**
	 * Returns -1 when the hint view is not yet set.
	 */
	protected int SetHintTextColor(int color)
	{
		int nRet = 0;
		
		if(m_TxtHint == null)
		{
			nRet = -1;
		}
		else
		{
			m_TxtHint.setTextColor(color);
		}
		
		return nRet;		
	}

    /**
     * A spinner dialog that the user can cancel; dismissing it only writes a log line.
     */
    protected Dialog CreateDialog_AppCheckProgress()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(getString(R.string.jyzy_app_checking_title));
        dialog.setMessage(getString(R.string.jyzy_app_checking_msg));

        dialog.setIndeterminate(false);
        dialog.setCancelable(true);

        dialog.setOnDismissListener
        (
            new OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Log.e(LOG_TAG, "App Check Dialog dismiss");
                }
            }
        );

        return dialog;
    }

    /**
     * Dismissing this dialog sets isStop, so the next chunk callback returns BREAK and the library
     * download ends through the INTERRUPT_BY_CALLBACK path.
     */
    protected Dialog CreateDialog_LibGameDownloadProgress()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(getString(R.string.jyzy_lib_game_downloading_title));
        dialog.setMessage(getString(R.string.jyzy_lib_game_downloading_msg));

        dialog.setIndeterminate(false);
        dialog.setCancelable(true);

        dialog.setOnDismissListener
        (
            new OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Log.e(LOG_TAG, "LibGame Download Dialog dismiss");
                    m_LibGameDLDTask.isStop = true;
                }
            }
        );

        return dialog;
    }

    protected Dialog CreateDialog_GameLibCheckProgress()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(getString(R.string.jyzy_lib_game_checking_title));
        dialog.setMessage(getString(R.string.jyzy_lib_game_checking_msg));

        dialog.setIndeterminate(false);
        dialog.setCancelable(true);

        dialog.setOnDismissListener
        (
            new OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Log.e(LOG_TAG, "GameLib Check Dialog dismiss");
                }
            }
        );

        return dialog;
    }

    /**
     * Dismissing this dialog stops the APK download in the same way: the upgrade hint returns and
     * no error is shown.
     */
    protected Dialog CreateDialog_AppDownloadProgress()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(getString(R.string.jyzy_app_downloading_title));
        dialog.setMessage(getString(R.string.jyzy_app_downloading_msg));

        dialog.setIndeterminate(false);
        dialog.setCancelable(true);

        dialog.setOnDismissListener
        (
            new OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Log.e(LOG_TAG, "App Download Dialog dismiss");
                    m_AppDLDTask.isStop = true;
                }
            }
        );

        return dialog;
    }

    /**
     * Shown by the upgrade-required message. OK dismisses the dialog and starts the APK download;
     * Cancel only dismisses it, leaving the upgrade hint and ending the flow on this screen.
     */
    protected Dialog CreateDialog_AppDownloadConfirm()
    {
        //Create dialog from builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle( getString(R.string.jyzy_app_download_confirm_title) );
        builder.setMessage( getString(R.string.jyzy_app_download_confirm_msg) );

        OnClickListener okClickCB = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dismissDialog(DIALOG_ID_APP_DOWNLOAD_CONFIRM);

                //开始下载升级
                AppDownloadStart();
            }
        };
        builder.setPositiveButton(R.string.jyzy_ok, okClickCB);

        OnClickListener cancelClickCB = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dismissDialog(DIALOG_ID_APP_DOWNLOAD_CONFIRM);
            }
        };
        builder.setNegativeButton(R.string.jyzy_cancel, cancelClickCB);

        AlertDialog dialog = builder.create();

        dialog.setOnDismissListener
        (
            new OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Log.e(LOG_TAG, "AppDownloadConfirm Dialog dismiss");
                }
            }
        );


        return dialog;
    }

    /**
     * Clears the recorded dialog before dismissing; dismissDialog expects a dialog that was shown
     * with the same id.
     */
    protected int CloseDialog(int nDlgID)
    {
        m_curDialog = null;

        dismissDialog(nDlgID);

        return 0;
    }
}
