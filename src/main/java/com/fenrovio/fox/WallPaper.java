/*
 * Downloads a catalogue of wallpapers from a server and shows them as a scrolling grid of icons
 * over the app's root layout. Tapping an icon opens a full-screen preview, and the preview's save
 * button copies the image into the device's camera folder. Init builds a Handler on the UI thread
 * and starts a list thread. That thread posts CreateBaseView, parses the server XML into
 * m_itemlist, posts CreateListView and then one UpdateListView per icon; view changes go through
 * that handler, while downloads and saving run on worker threads. Which items were seen is kept as
 * 128 bits in m_pNewFlag, which Init loads and Release writes back.
 */
package com.fenrovio.fox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WallPaper {
	
	private static String TAG = "foxWP";
	
	/**
	 * Shared activity taken in the constructor; it is the Context for every view and file path,
	 * and runs Init's setup on the UI thread.
	 */
	private static FoxActivity_Core context = null;

	/**
	 * Base folder for the XML, icons and images. The constructor may switch it to a
	 * device-specific folder, and every request appends the locale folder and a file name.
	 */
	private static String PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_1080x960/";
	/**
	 * Single cache file holding the last downloaded full image: the preview download writes it and
	 * the save button copies it.
	 */
	private static String TMP_IMG_FILENAME;
	private static final String PORTAL_APP_XML = "sonicapp.xml";
	
	/**
	 * 128 seen-bits, one per item id from 0 to 127: id n lives in word n/32, bit n%32. A set bit
	 * means the item is not new.
	 */
	private static int[] m_pNewFlag = new int[4];
	/**
	 * Set by the constructor to the app's files folder with a trailing slash, so SaveFile and
	 * LoadFile can append SAVE_FILENAME directly.
	 */
	private static String SAVE_FOLDER = "";
	private static String SAVE_FILENAME = "WallPaper.sav";
	
    private FrameLayout m_rootFrame;
    private Handler ui_handler;
    private HorizontalScrollView m_listView;
    private FrameLayout m_itemView;
    private GridView mGrid;
    /**
     * Full-size bitmap of the previewed item, paired with m_curItemBmpId. -1 means none, and views
     * show the bitmap only when the id matches the item.
     */
    private Bitmap m_curItemBmp;
    private int m_curItemBmpId;

    /**
     * One catalogue entry filled from a wallpaper XML element. Its id equals its index in
     * m_itemlist, which the handler relies on when it looks items up by msg.arg1.
     */
    private class WPItemInfo {
    	public String name;
    	public String iconName;
    	public Bitmap iconBmp;
    	public String commet;
    	/**
    	 * Holds CheakPeriod's result for the period text: true when no period is given or the
    	 * current time falls inside it.
    	 */
    	public boolean expired;
    	public boolean isNew = false;
    	public int id;
    	/**
    	 * Grid cell built once by CreateListItemView and handed out by the adapter; DestroyViews
    	 * clears it.
    	 */
    	public FrameLayout m_view;
    }
    private ArrayList<WPItemInfo> m_itemlist = new ArrayList<WPItemInfo>();
    private Thread m_itemDLThread = null;
    private Thread m_listDLThread = null;
    /**
     * True from SavingStart to SavingEnd; the back and save buttons ignore clicks while it is set.
     */
    private boolean m_isSaving = false;
    /**
     * Handshake with the DestroyViews message: Release sets it and waits, and the UI thread clears
     * it and notifies.
     */
    private boolean m_isDestroying = false;
    private final Object m_tmpImgLock = new Object();
    
    /**
     * Message codes handled by the UI Handler built in Init; messages sent through that one
     * handler run in the order they were sent.
     */
    public static final int WPUIMSG_CreateBaseView = 1;
    public static final int WPUIMSG_CreateListView = 2;
    public static final int WPUIMSG_UpdateListView = 3;
    public static final int WPUIMSG_ChangetoItemView = 4;
    public static final int WPUIMSG_ChangetoListView = 5;
    public static final int WPUIMSG_UpdateImgView = 6;
    public static final int WPUIMSG_SavingStart = 7;
    public static final int WPUIMSG_SavingEnd = 8;
    public static final int WPUIMSG_DestroyViews = 99;

    /**
     * Raw pixel sizes, not scaled by screen height: the new badge and the icon inside each grid
     * cell.
     */
    public static final int wpNewWidth = 120;
    public static final int wpNewHeight = 36;
    public static final int wpImgSize = 85;
    
    // Data Saving Func
    public void SaveFile(){
        try{
        	String targetPath = SAVE_FOLDER + SAVE_FILENAME;
            DataOutputStream out = new DataOutputStream(new FileOutputStream(targetPath));
            for(int i = 0; i< 4; i++ ){
            out.writeInt( m_pNewFlag[i] );
            }
            out.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the four words back in the same order. Any failure, such as a missing or short file,
     * returns false, and words read before the failure keep their new values.
     */
    public boolean LoadFile(){
    	boolean result = false;
        try{
        	String targetPath = SAVE_FOLDER + SAVE_FILENAME;
        	DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(targetPath)));
        	for(int i = 0; i< 4; i++ ){
        		m_pNewFlag[i] = in.readInt();
        	}
        	in.close();
        	result = true;
        }catch(Exception e){
        	e.printStackTrace();
        	result = false;
        }
        return result;
    }
	
    /**
     * Returns true when the item's bit is clear, meaning it was not recorded as seen. For no=40,
     * idx is 1 and num is 8, so bit 8 of word 1 is tested. Ids of 128 and above fall outside the
     * four words.
     */
    public boolean GetNewFlag(int no){
    	int idx = no/32;
    	int num = no%32;
        return (m_pNewFlag[idx] & (1<<num)) == 0 ;
    }
    
    /**
     * Marks an item as seen. Id 127 sets the top bit of word 3 (1<<31), which Release uses as a
     * marker.
     */
    public void SetNewFlag(int no){
    	int idx = no/32;
    	int num = no%32;
        m_pNewFlag[idx] |= (1<<num);
    }
	
	/**
	 * Created when the class is first loaded, so FoxActivity_Core.GetInstance() must already
	 * return the activity by then.
	 */
	static WallPaper _Inst = new WallPaper();
	public static WallPaper Inst(){ return _Inst; }
	
	public WallPaper(){
		context = FoxActivity_Core.GetInstance();
		
		SAVE_FOLDER = context.getFilesDir().getAbsolutePath() + "/"; 
		TMP_IMG_FILENAME = context.getCacheDir().getAbsolutePath() + "/tmpWP.png";
		// When foxJniLib.IsTegra3Version() returns true, the hd folder is used. Otherwise the
		// folder depends on the long side divided by the short side: 1280x800 gives 1.6, below
		// 1.7, so the 960x800 folder is chosen, while 1920x1080 gives about 1.78 and keeps the
		// default.
		if(foxJniLib.IsTegra3Version()){
			PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_hd/";
		}else{
			float w = context.display.getWidth();
			float h = context.display.getHeight();
			float rat;
			if(w > h){
				rat = w/h;
			}else{
				rat = h/w;
			}
			
			final double div = 1.7;
			if(rat<div){
				PORTAL_APP_SERVER = "http://wallpaper.example/management/wallpaper/game/android_960x800/";
			}
		}
	}
	
	/**
	 * Maps the default locale string to a server folder name by substring, checking the languages
	 * in order. For example, ja_JP gives jpn.lproj, zh_CN gives zh_CN.lproj, any other zh locale
	 * gives zh_TW.lproj and an unmatched locale gives eng.lproj.
	 */
	private static String getLocaleDirName(){
		 String lang = Locale.getDefault().toString();
		 if( lang.contains("ja") ){
		  lang = "jpn.lproj";
		 }else if( lang.contains("en") ){
		  lang = "eng.lproj";
		 }else if( lang.contains("fr") ){
		  lang = "fra.lproj";
		 }else if( lang.contains("it") ){
		  lang = "ita.lproj";
		 }else if( lang.contains("de") ){
		  lang = "deu.lproj";
		 }else if( lang.contains("es") ){
		  lang = "spa.lproj";
		 }else if( lang.contains("ko") ){
		  lang = "kor.lproj";
		 }else if( lang.contains("zh") ){
			if( lang.contains("zh_CN") ){
				lang = "zh_CN.lproj";
			}else{
				lang = "zh_TW.lproj";
			}	
		 }else{
		  lang = "eng.lproj";
		 }
		 return lang;
	}

	/**
	 * Rebuilds the seen-bits from scratch: every item whose isNew is false gets its bit, and bit
	 * 127 is set when no item is new. For items 0 to 2 with item 1 still new, bits 0 and 2 are set
	 * and 127 is not. It then stops the threads, removes the views and frees the preview bitmap.
	 */
	public void Release(){
		for(int i = 0; i < 4; i++){
			m_pNewFlag[i] = 0;
		}
		
		boolean allOld = true;
		for(WPItemInfo item : m_itemlist){
			if(item.isNew){
				allOld = false;
			}else{
				SetNewFlag(item.id);
			}
		}
		if(allOld){
			SetNewFlag(127);
		}
		SaveFile();
		
		// interrupt only sets the flag that the threads poll, so they may run until their next
		// check; the references are dropped here regardless.
		if(m_listDLThread !=null && m_listDLThread.isAlive()){
			m_listDLThread.interrupt();
		}
		m_listDLThread = null;
		
		if(m_itemDLThread !=null && m_itemDLThread.isAlive()){
			m_itemDLThread.interrupt();
		}
		m_itemDLThread = null;
		
		// Must be called off the UI thread. The wait below lasts until the handler, which runs on
		// the UI thread, processes DestroyViews and notifies, so calling this from the UI thread
		// would block forever.
		if(ui_handler != null){
			m_isDestroying = true;
			ui_handler.sendEmptyMessage(WPUIMSG_DestroyViews);
			if(m_itemlist!=null){
				// wait until the UI thread has torn down the views
				synchronized (_Inst) {
					while(m_isDestroying){
						try {
							_Inst.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		if(m_itemlist != null){
			m_itemlist.clear();
		}
		// Recycled only after the views that displayed it have been removed.
		if(m_curItemBmp != null){
			m_curItemBmp.recycle();
			m_curItemBmp = null;
		}
		m_curItemBmpId = -1;
	}
	
	/**
	 * Needs Init to have created ui_handler first.
	 */
	public void ClickBack(){
		ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
	}
	
	public boolean IsSaving(){ return m_isSaving; }
	
    /**
     * Back button pinned bottom-right and sized for a 720-pixel-high layout: on a 1080-high screen
     * the rate is 1.5, giving 504x120 with a 30-pixel bottom margin.
     */
    private View CreateItemViewBackButton(final WPItemInfo item){	
    	ImageView iv = new ImageView(context);
    	final float dpiScaleRate = FoxActivity_Core.ScreenHeight / 720.0f;
    	FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)(336.0f * dpiScaleRate),(int)(80.0f * dpiScaleRate), Gravity.RIGHT | Gravity.BOTTOM);
    	layoutParam.setMargins(0, 0, 0, (int)(20.0f * dpiScaleRate));
		iv.setLayoutParams(layoutParam);
		iv.setImageDrawable(context.getResources().getDrawable(R.drawable.d_menu_tab_rig));
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a save runs, so the preview stays until SavingEnd returns to the
				// list.
				if(!m_isSaving){
					foxJniLib.PlaySE("Cancel");
					
					ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
				}
			}
		});
		return iv;
    }

    /**
     * Save button pinned bottom-left with the same scaled size. A click copies the file on a new
     * thread, so the UI thread does no file I/O.
     */
    private View CreateItemViewSaveButton(final WPItemInfo item){	
    	final float dpiScaleRate = FoxActivity_Core.ScreenHeight / 720.0f;
    	ImageView iv = new ImageView(context);
    	FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)(336.0f * dpiScaleRate),(int)(80.0f * dpiScaleRate), Gravity.LEFT | Gravity.BOTTOM);
		layoutParam.setMargins(0, 0, 0, (int)(20.0f * dpiScaleRate));
		iv.setLayoutParams(layoutParam);
		iv.setImageDrawable(context.getResources().getDrawable(R.drawable.d_menu_tab_save));
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_isSaving){
				foxJniLib.PlaySE("OK");
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Posted first so m_isSaving is set on the UI thread and a spinner shows
						// while copying.
						ui_handler.sendEmptyMessage(WPUIMSG_SavingStart);
						// Copies only when a preview bitmap exists. The bytes come from
						// TMP_IMG_FILENAME, the raw downloaded file, not from the decoded bitmap.
						if(m_curItemBmp != null){
							File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
							String fileName = item.name;
							// Keeps only the last path segment of the server name, so
							// "season/a.png" becomes "a.png"; an existing file of that name is
							// overwritten.
							if(fileName.contains("/")){
								String[] s = fileName.split("/");
								fileName = s[s.length-1];
							}
							File file = new File(path, fileName);
							try {
								path.mkdirs();
								byte[] tmpbuf = new byte[8192]; 
								FileOutputStream fos = new FileOutputStream(file, false);
								try {
									FileInputStream in = new FileInputStream(TMP_IMG_FILENAME);
									try {
										while(true){
											int readSize = in.read(tmpbuf);
											if(readSize<0){
												break;
											}
											fos.write(tmpbuf, 0, readSize);
										}
									} finally {
										in.close();
									}
								} finally {
									fos.close();
								}
								// Asks the media scanner to index the new file so gallery apps can
								// list it.
								MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
							} catch (IOException e) {
								Log.w("ExternalStorage", "Error writing " + file, e);
							}
						}
						// Posted after success, after an IOException and when there was no bitmap,
						// which clears the saving flag and returns the view to the list.
						ui_handler.sendEmptyMessage(WPUIMSG_SavingEnd);
					}
				});
				thread.start();
			}
			}
		});
		return iv;
    }    
    
    /**
     * Builds an item's grid cell once, starting with a spinner that UpdateListView later replaces
     * with the icon, badge and comment. Later calls return the cached view.
     */
    private FrameLayout CreateListItemView(final WPItemInfo item){
    	if(item.m_view == null){
    		FrameLayout view = new FrameLayout(context);
    		ProgressBar waitspin = new ProgressBar(context);
    		waitspin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    		view.addView(waitspin);
    		view.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {	
    				// Clearing isNew before UpdateListView redraws the cell without the badge, and
    				// Release will then record the item as seen.
    				Message _msg = Message.obtain();
					_msg.what = WPUIMSG_UpdateListView;
					_msg.arg1 = item.id;
					item.isNew = false;
					ui_handler.sendMessage(_msg);
					
    				Message msg = Message.obtain();
    				msg.what = WPUIMSG_ChangetoItemView;
    				msg.arg1 = item.id;
    				ui_handler.sendMessage(msg);
    				// A new download starts only when no bitmap is cached for this item; reopening
    				// the last previewed item reuses m_curItemBmp.
    				if(m_curItemBmp == null || m_curItemBmpId != item.id){
    					m_curItemBmpId = -1;
    					// the interrupted download stops writing at its next read
    					if(m_itemDLThread !=null && m_itemDLThread.isAlive()){
    						m_itemDLThread.interrupt();
    					}
    					m_itemDLThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								Bitmap bmp = null;
								try{
									byte[] tmpbuf = new byte[4096];
									File tmpSaveFile = new File(TMP_IMG_FILENAME);
									// one download at a time writes the temp file
									synchronized(m_tmpImgLock){
										FileOutputStream fos = new FileOutputStream(tmpSaveFile,false);
										try {
											URL url = new URL(PORTAL_APP_SERVER + getLocaleDirName() + "/" + item.name);
											HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
											InputStream in = ucon.getInputStream();
											try {
												while(true){
													int readSize = in.read(tmpbuf);
													// isInterrupted leaves the flag set, so after an
													// interrupt the Thread.interrupted() check below
													// still sees it and the partial image is discarded.
													if(readSize<0 || Thread.currentThread().isInterrupted()){
														break;
													}
													fos.write(tmpbuf, 0, readSize);
												}
											} finally {
												in.close();
											}
										} finally {
											fos.close();
										}
									}
									
									// RGB_565 stores 2 bytes per pixel instead of 4, so a
									// 1920x1080 image takes about 4 MB rather than 8 MB.
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inPreferredConfig = Bitmap.Config.RGB_565;
									bmp = BitmapFactory.decodeFile(TMP_IMG_FILENAME,opts);
								}catch(Exception e){
									Log.w(TAG, "failed downloading img" + item.name);
								}
								// Thread.interrupted() clears the flag when it returns true. Only
								// an uninterrupted thread recycles the old bitmap, installs its
								// own and posts UpdateImgView.
								if(!Thread.interrupted()){
				                	if(Thread.interrupted()){
				                		return;
				                	}
				                	if(m_curItemBmp != null){
				                		m_curItemBmp.recycle();
				                	}
									m_curItemBmp = bmp;
									m_curItemBmpId = item.id;
									Message msg = Message.obtain();
				                	msg.what = WPUIMSG_UpdateImgView;
				                	msg.arg1 = item.id;
				                	ui_handler.sendMessage(msg);
				                	m_itemDLThread = null;
				                }
							}
						}, "WPIMGDL");
    					m_itemDLThread.start();
    				}
    			}
    		});
    		item.m_view = view;
    	}
    	return item.m_view;
    }
    
    public static final int WPSTATE_INIT = 0;
    public static final int WPSTATE_LIST = 1;
    public static final int WPSTATE_IMG = 2;
    /**
     * Static. It becomes LIST when the list thread finishes the icons or on ChangetoListView, and
     * IMG on ChangetoItemView.
     */
    private static int m_state = WPSTATE_INIT;
    public int GetState(){ return m_state; }

    /**
     * Layout numbers shared with the handler: CreateBaseView recomputes the list height, and
     * CreateListView recomputes the row and column counts.
     */
    public static int WPListPos_Hight = 450;
    public static int WPListPos_GridRowNum = 0;
   	public static int WPListPos_GridColNum = 0;
   	public static int WPhpListGridHSpacing = 10;
   	public static int WPhpListGridVSpacing = 10;
   	public static int wpListGridWidth = 200;
   	public static int wpListGridHeight = 130;  
    
    /**
     * Hands the GridView each item's prebuilt view instead of recycling convertView. Every view
     * must therefore exist before the grid asks for it, and CreateListView builds them all before
     * setting the adapter.
     */
    public class WPItemAdapter extends BaseAdapter{

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			WPItemInfo item = m_itemlist.get(position);
			FrameLayout tmpView = item.m_view;
			if(tmpView != null){
			tmpView.setLayoutParams(new AbsListView.LayoutParams(wpListGridWidth, wpListGridHeight, Gravity.CENTER));
			}
			return tmpView;
		}

		@Override
		public final int getCount() {
			return m_itemlist.size();
		}

		@Override
		public final Object getItem(int position) {
			return m_itemlist.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
    }
	
	/**
	 * Expects two yyyy/MM/dd dates separated by a comma and returns true only when the current
	 * time is strictly after the start and before the end. Both dates parse as midnight, so any
	 * moment on the end day counts as outside. Empty text returns true, and an unparsable date
	 * throws ParseException to the caller.
	 */
	public boolean CheakPeriod(String pPeriod) throws ParseException {
		boolean result = true;

		if( !pPeriod.isEmpty() ){
			String[] pDate = pPeriod.split(",");

			Date nowDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			Date stDate = sdf.parse(pDate[0]);
			Date edDate = sdf.parse(pDate[1]);

			if(nowDate.before(edDate) && nowDate.after(stDate)){
				result = true;
			}else{
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Loads the seen-bits, writing the current ones back when the file can't be read. On the UI
	 * thread it then creates the handler once and starts the list thread; the handler must exist
	 * first because that thread's first step posts to it.
	 */
	public void Init(){
		if(!LoadFile()){
			SaveFile();
		}

		m_rootFrame = context.GetRootFrameLayout();

    	context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The handler survives repeated Init calls; only the list thread is started
					// again.
					if(ui_handler==null){
					// Created on the UI thread, so its messages run there and may touch views.
					ui_handler = new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							
							int tid = 0;
							WPItemInfo item;
							FrameLayout itemview;
							
		                    switch (msg.what) {
		                    case WPUIMSG_CreateBaseView:
		                    {
		                    	// Adds a horizontal scroller holding a spinner and a hidden dark
		                    	// preview frame to the root layout. The list height is 450 scaled
		                    	// by screen height, for example 675 on a 1080-high screen.
		                    	m_listView = new HorizontalScrollView(context);
		                    	float dpiScaleRate = FoxActivity_Core.ScreenHeight / 720.0f;
		                    	WPListPos_Hight = (int)(450 * dpiScaleRate);
		                        FrameLayout.LayoutParams listLayoutParam = new FrameLayout.LayoutParams(FoxActivity_Core.ScreenWidth,WPListPos_Hight,Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		                        m_listView.setLayoutParams(listLayoutParam);
		                        ProgressBar waitspin = new ProgressBar(context);
		                        waitspin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		                        m_listView.addView(waitspin);
		                        
		                        m_itemView = new FrameLayout(context);
		                        m_itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		                        m_itemView.setVisibility(View.GONE);
		                        m_itemView.setBackgroundColor(0xFF444444);
		                        
		                        m_rootFrame.addView(m_listView);
		                        m_rootFrame.addView(m_itemView);
		                        break;
		                    }
		                    case WPUIMSG_CreateListView:
		                    	m_listView.removeAllViews();
		                    	// Fits as many cells as the screen allows: with height 675 and
		                    	// width 1920, rows = 675/140 = 4 and columns = 1920/210 = 9, so 36
		                    	// cells fit.
		                    	WPListPos_GridRowNum = WPListPos_Hight / (wpListGridHeight + WPhpListGridVSpacing);
		                    	WPListPos_GridColNum = FoxActivity_Core.ScreenWidth / (wpListGridWidth + WPhpListGridHSpacing);
		                    	int count=WPListPos_GridRowNum * WPListPos_GridColNum;
		                    	
		                    	// With an empty list, such as after a failed XML download, the
		                    	// spinner is removed and nothing is shown.
		                    	if(m_itemlist.size()>0){
		                    		for(WPItemInfo it : m_itemlist){
		                    			CreateListItemView(it);
		                    		}

		                    		FrameLayout inScorllView = new FrameLayout(context);
		                    		mGrid = new GridView(context);
		                    		mGrid.setVerticalSpacing(WPhpListGridVSpacing);
		                    		mGrid.setHorizontalSpacing(WPhpListGridHSpacing);
		                    		mGrid.setAdapter(new WPItemAdapter());
		                    		
		                    		// More items than fit widen the grid instead of adding rows.
		                    		// For example, 50 items over 4 rows give (50+3)/4 = 13
		                    		// columns, a grid 210*13 = 2730 pixels wide that the outer
		                    		// scroller pans.
		                    		if(m_itemlist.size() > count){
		                    			WPListPos_GridColNum = (m_itemlist.size()+WPListPos_GridRowNum-1)/WPListPos_GridRowNum;
		                    		}

		                    		mGrid.setNumColumns(WPListPos_GridColNum);
		                    		mGrid.setLayoutParams(new FrameLayout.LayoutParams((wpListGridWidth + WPhpListGridHSpacing)*WPListPos_GridColNum, WPListPos_Hight));
		                    		
		                    		inScorllView.addView(mGrid);
		                    		m_listView.addView(inScorllView);
		                    	}
		                    	break;
		                    case WPUIMSG_UpdateListView:
			                	// arg1 is the item id, which equals its list index.
			                	tid = msg.arg1;
			                	item = m_itemlist.get(tid);
			                	itemview = item.m_view;
			                	// Rebuilds the cell from the icon, or an error icon when the icon
			                	// is missing, then adds the new badge when isNew and the comment
			                	// text at the bottom.
			                	if(itemview != null){
			                		itemview.removeAllViews();
	        						ImageView iv = new ImageView(context);
	        						if(item.iconBmp != null){
		        						iv.setImageBitmap(item.iconBmp);
		        					}else{
		        						iv.setImageDrawable(context.getResources().getDrawable(android.R.drawable.stat_notify_error));
		        					}
	        						FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(wpImgSize, wpImgSize,Gravity.CENTER);
		        					iv.setLayoutParams(layoutParam);
		        					itemview.addView(iv);
		        					if(item.isNew){
		        						ImageView iNew = new ImageView(context);
		        						iNew.setLayoutParams(new FrameLayout.LayoutParams(wpNewWidth, wpNewHeight,Gravity.TOP | Gravity.LEFT));
		        						iNew.setImageDrawable(context.getResources().getDrawable(R.drawable.d_mult_new));
		        						itemview.addView(iNew);
		        					}
		        					TextView txt = new TextView(context);
		    						txt.setText(item.commet);
		    						txt.setTextColor(Color.WHITE);
		    						txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		    						itemview.addView(txt);
			                		m_listView.requestLayout();
			                	}
			                	break;
		                    case WPUIMSG_ChangetoItemView:
		                    	tid = msg.arg1;
			                	item = m_itemlist.get(tid);
			                	itemview = item.m_view;
			                	if(itemview != null){
				                	m_listView.setVisibility(View.GONE);
				                	m_itemView.setVisibility(View.VISIBLE);
				                	m_itemView.removeAllViews();
				                	
				                	ImageView iv = new ImageView(context);
				                	iv.setScaleType(ScaleType.FIT_CENTER);
				                	iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
				                	m_itemView.addView(iv);
				                	// Shows the bitmap and save button only when the cached bitmap
				                	// belongs to this item; otherwise a spinner waits for
				                	// UpdateImgView.
				                	if(m_curItemBmp != null && m_curItemBmpId == item.id){
				                		iv.setImageBitmap(m_curItemBmp);
				                		m_itemView.addView(CreateItemViewSaveButton(item));
				                	}else{	
				                		ProgressBar waitspin = new ProgressBar(context);
				                		waitspin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				                		m_itemView.addView(waitspin);
				                	}
				                	m_itemView.addView(CreateItemViewBackButton(item));
			                	}
			                	m_state = WPSTATE_IMG;
		                    	break;
		                    case WPUIMSG_ChangetoListView:
		                    	m_listView.setVisibility(View.VISIBLE);
		                    	m_itemView.setVisibility(View.GONE);
		                    	m_state = WPSTATE_LIST;
		                    	break;
		                    // Sent by the image thread when it finishes. A null bitmap for this id
		                    // shows the error icon with only a back button.
		                    case WPUIMSG_UpdateImgView:
		                    	tid = msg.arg1;
			                	item = m_itemlist.get(tid);
			                	itemview = item.m_view;
			                	if(itemview != null){
			                		m_itemView.removeAllViews();
			                		
			                		if(m_curItemBmp != null && m_curItemBmpId == item.id){
			                			ImageView iv = new ImageView(context);
			                			iv.setScaleType(ScaleType.FIT_CENTER);
			                			iv.setImageBitmap(m_curItemBmp);
			                			iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
			                			m_itemView.addView(iv);
			                			m_itemView.addView(CreateItemViewSaveButton(item));
			                		}else{
			                			ImageView iv = new ImageView(context);
			                			iv.setScaleType(ScaleType.FIT_CENTER);
			                			iv.setImageDrawable(context.getResources().getDrawable(android.R.drawable.stat_notify_error));
			                			iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			                			m_itemView.addView(iv);
			                		}
			                		m_itemView.addView(CreateItemViewBackButton(item));
			                	}
		                    	break;
		                    case WPUIMSG_SavingStart:
		                    {
		                    	// Set on the UI thread before the copy runs; the spinner is drawn
		                    	// on top of the preview.
		                    	m_isSaving = true;
		                		ProgressBar waitspin = new ProgressBar(context);
		                		waitspin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		                		m_itemView.addView(waitspin);
		                    	break;
		                    }
		                    case WPUIMSG_SavingEnd:
							// The message set here is replaced by wall_complete_capture below, and
							// the OK button just closes the dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
				        	builder.setMessage(android.R.string.ok).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								} 
							});
				
							builder.setMessage(R.string.wall_complete_capture);	
							builder.create().show();
		                	// Clearing the flag re-enables the buttons before the view returns to
		                	// the list.
		                	m_isSaving = false;
    						ui_handler.sendEmptyMessage(WPUIMSG_ChangetoListView);
		                    	break;
		                    case WPUIMSG_DestroyViews:
		                    	// Removes both top views from the root, then drops the grid and
		                    	// every cached cell so a later Init builds them again. Finally it
		                    	// clears m_isDestroying under the _Inst lock and wakes the thread
		                    	// waiting in Release.
		                    	if(m_listView != null){
		                    		m_rootFrame.removeView(m_listView);
			                    	m_listView.removeAllViews();
			                    	m_listView = null;
		                    	}
		                    	if(m_itemView != null){
		                    		m_rootFrame.removeView(m_itemView);
			                    	m_itemView.removeAllViews();
			                    	m_itemView = null;
		                    	}
		                    	if(mGrid != null){
		                    		mGrid = null;
		                    	}
		                    	for(WPItemInfo it : m_itemlist){
		                    		if(it.m_view != null){
		                    			it.m_view.removeAllViews();
		                    			it.m_view = null;
		                    		}
		                    	}
		                    	synchronized (_Inst) {
		                    		m_isDestroying = false;
		                    		WallPaper._Inst.notify();
								}
		                    	break;
		                    default:
		                    	break;
		                    }
		                }
					};
					}
					
					// Drives the list in a fixed order: base view, XML, grid, then icons one by
					// one. A stop request is checked only between these steps.
					m_listDLThread = new Thread(new Runnable() {
						@Override
						public void run() {
							ui_handler.sendEmptyMessage(WPUIMSG_CreateBaseView);
							try {
								DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								URL url = new URL(PORTAL_APP_SERVER + getLocaleDirName() + "/" + PORTAL_APP_XML);
								HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
								InputStream in = ucon.getInputStream();
								Document doc;
								try {
									doc = db.parse(in);
								} finally {
									in.close();
								}
								
								// Each wallpaper element's children fill one entry, and an entry
								// without image text is dropped. Ids are taken from the list size,
								// so they stay equal to list positions.
								NodeList nodelist = doc.getElementsByTagName("wallpaper");
								final int nodesLen = nodelist.getLength();
								for(int i=0; i<nodesLen; i++){
									Element elemwallpaper = (Element)nodelist.item(i);
									
									WPItemInfo wpiInfo = new WPItemInfo();
									for( Node subnode = elemwallpaper.getFirstChild(); subnode != null; subnode = subnode.getNextSibling() ){
										String subnodeName = subnode.getNodeName();
										if( subnodeName.equals("period") ){
										    // A ParseException here ends the whole parse, and the
										    // catch below clears every entry read so far.
										    wpiInfo.expired = CheakPeriod( subnode.getTextContent() );
										}else if( subnodeName.equals("image") ){
											wpiInfo.name = subnode.getTextContent();
										}else if( subnodeName.equals("icon") ){
											wpiInfo.iconName = subnode.getTextContent();
										}else if( subnodeName.equals("comment") ){
											wpiInfo.commet = subnode.getTextContent();
										}
									}
									if(wpiInfo.name != null){
										wpiInfo.id = m_itemlist.size();
										m_itemlist.add(wpiInfo);
									}
								}
								in.close();
							}catch (Exception e) {
								// Any failure leaves an empty list, so CreateListView shows
								// nothing.
								Log.e(TAG, "fail to download xml file" + e.getMessage());
								m_itemlist.clear();
			            	}
							// If Release interrupted the thread before this point, no grid is
							// built; Thread.interrupted() also clears the flag.
							if(!Thread.interrupted()){	
								ui_handler.sendEmptyMessage(WPUIMSG_CreateListView);
								for(WPItemInfo item : m_itemlist){
									try {
										URL url = new URL(PORTAL_APP_SERVER + getLocaleDirName() +"/" + item.iconName);
										HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
										InputStream in = ucon.getInputStream();
										// decodeStream returns null for data it can't decode, and
										// UpdateListView then shows the error icon.
										item.iconBmp = BitmapFactory.decodeStream(in);
										in.close();
									}catch (Exception e) {
										Log.w(TAG, "failed downloading icon" + item.iconName);
					            	}
									if(!Thread.interrupted()){
					                	// An item counts as new when its seen-bit is clear, and
					                	// only Release writes those bits. This message follows
					                	// CreateListView on the same handler, so the cell exists
					                	// by the time it runs.
					                	if(GetNewFlag(item.id)){
					                		item.isNew = true;
					                	}
					                	// without an icon the item shows the error icon
					                	Message msg = Message.obtain();
					                	msg.what = WPUIMSG_UpdateListView;
					                	msg.arg1 = item.id;
					                	ui_handler.sendMessage(msg);
					                }else{
					                	return;
					                }
								}
								// Reached only when every icon step ran without an interrupt.
								m_state = WPSTATE_LIST;
							}
						}
					}, "WPListDown");
					m_listDLThread.start();
				}
			});
    	
	}
}
