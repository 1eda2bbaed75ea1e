/*
 * Shows a multi-select list of the tracks under a folder path passed in the launching intent, and
 * applies bulk actions to the chosen tracks. onCreate reads the intent extras and binds the
 * playback service. When onServiceConnected fires, the folder's tracks are loaded, their ids are
 * cached and TrackAdapter2 is attached. Selection is held as row positions in selectedPositions,
 * plus the allSelected flag. getView reads both to tick each row's checkbox. The action handlers
 * turn positions into track ids with selectedTrackIds, then add the tracks to a playlist, enqueue
 * them or delete them. bulkType decides whether the screen closes itself or sends the "gotoback"
 * broadcast.
 */
package kx.music.equalizer.player.ui;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MusicUtils;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.common.PlaybackListener;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.util.ActivityNavigator;
import kx.music.equalizer.player.util.ActivityRegistry;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.ToastUtils;

public class TrackFolderBulkActivity extends ListActivity implements
		View.OnClickListener, TextWatcher, View.OnCreateContextMenuListener,
		MusicUtils.BulkActionListener, ServiceConnection, PlaybackListener {
	private MusicUtils.ServiceBinding serviceToken;
	private TrackAdapter2 adapter;
	private boolean paused = false;
	private boolean destroyed = false;
	private boolean retainingAdapter = false;
	private boolean updating = false;
	private LinearLayout selectAllView;
	private long playlistId;
	private long albumId;
	private long artistId;
	private ImageView addPlaylistButton;

	private ImageView addQueueButton;

	private ImageView deleteButton;

	private ImageView menuButton;

	public boolean isActive = false;
	private PopupMenu popupMenu;

	/**
	 * Read from the "type" extra, default 0. bindViews sets up the title only for 0, 2, 4 and 5;
	 * the doWhenClick handlers treat 1 on its own.
	 */
	public int bulkType = 0;//弹出多选页面的类型
	private  ListView listView;
	private String title;
	private TextView homeText;

	/**
	 * -1 means no row was clicked. Any other value is preselected in setupListView and scrolled to
	 * once the tracks load.
	 */
	private int clickPosition=-1;//默认勾选的数据的索引值

	private CheckBox selectAllCheckBox;

	/**
	 * Mirrors the select-all checkbox. While it is true, getView ticks every row whatever
	 * selectedPositions holds.
	 */
	private boolean allSelected;
	private ArrayList<Music> tracks;

	private long[] trackIds;
	/**
	 * Set from the loaded list size, both here and in the TrackAdapter2 constructor. Comparing it
	 * with the selection size detects that every row is chosen.
	 */
	private int trackCount;

	/**
	 * folder中的路径
	 */
	private String folderPath;


	/**
	 * Holds row indices into tracks, not track ids. Each path adds a position only when it is
	 * absent or after a clear, so there are no duplicates.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();  

	/**
	 * Selecting fills positions 0..trackCount-1, so three tracks give [0, 1, 2]. Before the tracks
	 * load, trackCount is 0 and the list stays empty even though the box shows checked.
	 */
	final void toggleSelectAll() {
		
		if (!allSelected) {
			allSelected = true;
			selectAllCheckBox.setChecked(true);
			selectedPositions.clear();
			for (int i = 0; i < trackCount; i++) {
				selectedPositions.add(i);
			}
			// The adapter is built only once the service connects and the folder's tracks load.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			allSelected = false;
			selectAllCheckBox.setChecked(false);
			selectedPositions.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	private final View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);

	@Override
	public void doWhenClickAddPlaylist(View view) {

		// An empty array means nothing is selected; the user gets a toast and no menu opens.
		long ids[] = selectedTrackIds(selectedPositions);
		if (ids.length == 0) {// 没有选择歌曲

			ToastUtils.showToast(R.string.no_files_selected);
			return;
		}

		showAddPlaylistMenu(view, ids);

	}

	@Override
	public void doWhenClickAddQueue(View view) {

		long[] ids = selectedTrackIds(selectedPositions);

		if (ids.length == 0) {// 没选择歌曲

			ToastUtils.showToast(R.string.no_files_selected);
			return;
		}

		// 类型1：选中了全部歌曲时 isRemoveAll 为 true
		if (this.bulkType == 1) {

			boolean isRemoveAll = false;

			if (tracks != null && tracks.size() == ids.length) {
				Logger.log(TrackFolderBulkActivity.class.getSimpleName(),
						"##isRemoveAll=true");
				isRemoveAll = true;
			}

			MusicUtils.enqueueTracks(this, ids, isRemoveAll);
			ActivityNavigator.navigateBack(this);
		} else {

			MusicUtils.enqueueTracks(this, ids);
			//发送返回广播
			sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));
		}

	}

	@Override
	public void doWhenClickBack(View view) {

		if (this.bulkType == 1) {
			ActivityNavigator.navigateBack(this);
		} else {

			//发送返回广播
			sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));

		}

	}

	@Override
	public void doWhenClickDelete(View view) {

		long ids[] = selectedTrackIds(selectedPositions);

		if (ids.length == 0) {

			ToastUtils.showToast(R.string.no_files_selected);
			return;
		}
		/**
		 * 不同类型不同删除处理方式
		 */
		if (this.bulkType == 1) {

			MusicUtils.deleteTracks(this, ids, new FolderDeleteCallback(this));

		} else {//其它页

			if (MainActivity.current == null) {
				return;
			}

			String message = getResources().getString(R.string.delete_all_songs_tip);

			MainActivity.current.showDeleteConfirm(message, ids, false, 0L, new DeleteConfirmListener(this));

		}

	}

	@Override
	public void onClick(View v) {
		long[] ids;
		// Unlike doWhenClickAddQueue and doWhenClickDelete, these button handlers ignore bulkType.
		// Enqueue always broadcasts "gotoback", and delete always asks for confirmation.
		switch (v.getId()) {

		case R.id.bulk_add_playlist_iv://添加歌曲列表到歌单


			ids = selectedTrackIds(selectedPositions);

			if (ids.length == 0) {// 没有选择歌曲

				ToastUtils.showToast(R.string.no_files_selected);
				return;
			}

			showAddPlaylistMenu(v, ids);

			break;
		case R.id.bulk_add_queue_iv:

			ids = selectedTrackIds(selectedPositions);
			if (ids.length == 0) {// 没选择歌曲

				ToastUtils.showToast(R.string.no_files_selected);
				return;
			}

			MusicUtils.enqueueTracks(this, ids);

			//发送返回广播
			sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));

			break;
		case R.id.bulk_delete_iv:

			ids = selectedTrackIds(selectedPositions);

			if (ids.length == 0) {

				ToastUtils.showToast(R.string.no_files_selected);
				return;
			}

			if (MainActivity.current == null) {
				return;
			}

			String message = getResources().getString(R.string.delete_all_songs_tip);

			MainActivity.current.showDeleteConfirm(message, ids, false, 0L, new DeleteConfirmClickListener(this));

			break;
			//主页按钮返回
		case R.id.bulk_menu_btn:


			//发送返回广播
			sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//首先绑定服务
		serviceToken = MusicUtils.bind(this, this);
		setContentView(R.layout.activity_bulk);
		//读取传过来的数据
		readIntentExtras();
		//初始化控件
		selectAllCheckBox = findViewById(R.id.bulk_select_all);
		selectAllView = findViewById(R.id.bulk_select_all_view);
		addPlaylistButton = findViewById(R.id.bulk_add_playlist_iv);
		addQueueButton = findViewById(R.id.bulk_add_queue_iv);
		deleteButton = findViewById(R.id.bulk_delete_iv);
		menuButton = findViewById(R.id.bulk_menu_btn);
		homeText = findViewById(R.id.bulk_home_text);
		setupListView();
		//全选按钮
		selectAllView.setOnClickListener(selectAllClickListener);
		//绑定相关事件并初始化底部按钮的显示
		bindViews();
	}

	/**
	 * 绑定监听器和初始化相应控件
	 */
	private void bindViews() {
		/*绑定事件*/
		selectAllView.setVisibility(View.VISIBLE);
		addQueueButton.setOnClickListener(this);
		addPlaylistButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		/*
		 * 根据不同类型初始化底部按钮和标题
		 * */
		switch (bulkType) {
		case 0:

			addPlaylistButton.setVisibility(View.VISIBLE);
			addQueueButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			homeText.setText(R.string.track);
			break;
		case 2:

			addPlaylistButton.setVisibility(View.VISIBLE);
			addQueueButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			homeText.setText(R.string.track);
			if(!TextUtils.isEmpty(title))
				homeText.setText(title);
			break;
		case 4:

			addPlaylistButton.setVisibility(View.VISIBLE);
			addQueueButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			homeText.setText(R.string.track);
			if(!TextUtils.isEmpty(title))
				homeText.setText(title);
			break;
		case 5:

			addPlaylistButton.setVisibility(View.VISIBLE);
			addQueueButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			homeText.setText(R.string.track);
			if(!TextUtils.isEmpty(title))
				homeText.setText(title);

			break;

		default:
			break;
		}

	}

	/**
	 * 读取意图传过来的参数：类型、id、点击位置、标题和文件夹路径
	 */
	private void readIntentExtras(){

		if(getIntent()!=null){

			bulkType = getIntent().getIntExtra("type", 0);
			albumId = getIntent().getLongExtra("albumId", 0);
			artistId = getIntent().getLongExtra("artistId", 0);
			playlistId = getIntent().getLongExtra("playlistId", 0);
			clickPosition = getIntent().getIntExtra("clickPosition", -1);
			if(getIntent().hasExtra("title")){
				this.title = getIntent().getStringExtra("title");
			}
			//获取folder路径
			if(getIntent().hasExtra("folder")){

				// Without a "folder" extra, folderPath stays null and is passed to
				// MusicLibrary.loadTracks as is.
				this.folderPath = getIntent().getStringExtra("folder");
			}
			Logger.log("", "当前选择的类型为："+bulkType+" 文件夹路径为："+folderPath);
		}
	}
	/**
	 * 初始化列表
	 */
	private void setupListView(){

		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		if (adapter != null) {
			setListAdapter(adapter);
		}
		//注册监听
		MainActivity activity = MainActivity.current;
		if(activity!=null){

			activity.setPlaybackListener(this);

		}

		// Preselects the row the user long-pressed or tapped to open this screen, so it starts
		// ticked.
		if(clickPosition!=-1){

			Logger.log("","##clickPostion="+clickPosition);
			selectedPositions.clear();
			selectedPositions.add(clickPosition);
		}
	}
	@Override
	public void onDestroy() {
		//移除监听
		MainActivity activity = MainActivity.current;
		if(activity!=null){

			activity.setPlaybackListener(null);
		}
		// Unbinds the service, then detaches the adapter so the list holds no reference to it.
		MusicUtils.unbind(serviceToken);
		setListAdapter(null);
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		//在全选状态下点击：取消全选并取消该项
		if(allSelected){

			selectAllCheckBox.setChecked(false);
			allSelected=false;
			if(selectedPositions.contains(position)){
				// Integer.valueOf forces remove(Object). remove(int) would instead drop whatever
				// sits at that index.
				selectedPositions.remove(Integer.valueOf(position));
			}
		}else{//不是全选状态：选择项，并检查是否是全选的

			if (!selectedPositions.contains(position)) {//当前没选中，添加选择项
				selectedPositions.add(position);
				// Adding the last missing row, e.g. the 4th of 4, switches to the all-selected
				// state.
				if(selectedPositions.size()==trackCount)
				{	
					selectAllCheckBox.setChecked(true);
					allSelected=true;
				}

			}else{	//复制一份再删除


				// Finds where position sits in a copy and removes that same index from the live
				// list. With no duplicates there is at most one match, so the indices still line
				// up.
				List<Integer> temp = new ArrayList<Integer>();
				for(int i=0;i<selectedPositions.size();i++){

					temp.add(selectedPositions.get(i));
				}

				for(int i=0;i<temp.size();i++){
					if(temp.get(i)==position){
						selectedPositions.remove(i);
					}
				}

			}

		}
		// Rows exist only once onServiceConnected has set the adapter, so it is non-null here.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		//刷新一次
		MusicUtils.refresh(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current adapter to the framework across a configuration change.
		retainingAdapter = true;
		return adapter;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		//服务连接成功
		Logger.log(TrackFolderBulkActivity.class.getSimpleName(), "##服务已连接。");
		// A null result leaves trackIds, trackCount and the adapter unset, and the list stays
		// empty.
		tracks = MusicLibrary.loadTracks(this, folderPath, null, false);
		if(tracks!=null){
			trackIds = new long[tracks.size()];
			for(int i=0;i<tracks.size();i++){
				trackIds[i]= tracks.get(i).getId();
			}
			trackCount = tracks.size();
			adapter = new TrackAdapter2(this,tracks);
			setListAdapter(adapter);	
			if(clickPosition!=-1&&listView!=null){

				// Scrolls the preselected row into view once rows exist.
				listView.setSelection(clickPosition);
			}
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The screen cannot work without the service, so it closes when the binding drops.
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{

			if(adapter!=null){

				// The adapter's getFilter returns null, so typing returns here without filtering.
				if(adapter.getFilter()==null){

					return;
				}
				adapter.getFilter().filter(s.toString());
			}


		}catch(Throwable tr){

			Logger.log("测试","--异常##"+TrackFolderBulkActivity.class.getSimpleName()+"#onTextChanged#"+tr.getMessage());

		}

	}

	// 从歌曲列表中取出选中项id
	private long[] selectedTrackIds(List<Integer> selectedPositions) {
		long[] ids = new long[selectedPositions.size()];
		try {
			if (tracks != null) { // 根据当前的列表选择元素
				for (int i = 0; i < selectedPositions.size(); i++) {
					ids[i] = tracks.get(selectedPositions.get(i)).getId();
				}
			}

		} catch (Throwable tr) {
			Logger.log("","异常##"+tr.getMessage());
		}
		return ids;
	}
	public void showAddPlaylistMenu(View v, final long[] ids) {
		popupMenu = new PopupMenu(this, v);
		// Fills the popup with playlist entries. The listener receives the ids captured at the
		// time of the click.
		MusicUtils.makePlaylistMenu(this, popupMenu.getMenu());
		// 添加到歌单
		popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this,ids));
		try {  
			
			popupMenu.show();
		} catch (Throwable tr) {

			Logger.log("","异常##"+tr.getMessage());
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

	}


	/**
	 * An inner class, so getView reads the activity's allSelected and selectedPositions directly.
	 */
	class TrackAdapter2 extends BaseAdapter implements Filterable{

		private final View.OnClickListener clickListener = new ItemClickListener(this);
		private LayoutInflater inflater;
		TrackFolderBulkActivity activity;
		private ArrayList<Music> tracks;
		public TrackAdapter2(TrackFolderBulkActivity act,ArrayList<Music> list){	

			activity = act;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			tracks = list;
			// Writes the outer activity's trackCount, keeping select-all detection in step with
			// this list.
			trackCount = tracks.size();
		}
		class ViewHolder{

			CheckBox checkBox;
			TextView title;
			TextView subtitle;
			TextView duration;
			ImageView icon; 
			View menuView;

		}
		@Override
		public int getCount() {
			if(tracks!=null){
				return tracks.size();
			}else{
				return 0;
			}

		}

		/**
		 * Rows are addressed only by position. Each row's id is 0, and onListItemClick works from
		 * the position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Music track = tracks.get(position);
			
			View v;

			if (convertView == null) {
				v = inflater.inflate(R.layout.track_select_list_item, null);
			} else {
				v = convertView;
			}

			// A fresh holder and fresh view lookups are made on every call, even when convertView
			// is reused. The tag is set only at the end.
			ViewHolder holder = new ViewHolder();

			holder.checkBox = v.findViewById(R.id.track_check_box);

			holder.title = v.findViewById(R.id.line1);

			holder.subtitle = v.findViewById(R.id.line2);

			holder.duration = v.findViewById(R.id.duration);
			holder.duration.setPadding(0, 0, 0, 12);
			holder.icon = v.findViewById(R.id.icon);
			holder.icon.setPadding(0, 0, 1, 0);

			holder.menuView = v.findViewById(R.id.menu);

			// Builds the art URI from the track and album ids. Glide loads it with the application
			// context and shows the song-list icon while loading or on failure.
			String artUri = MusicUtils.getTrackArtUri(track.getId(), track.getAlbumId())
					.toString();

			/*-----------------glide------------*/
			Glide.with(activity.getApplication()).load(artUri).placeholder(R.drawable.ic_mp_song_list) .error(R.drawable.ic_mp_song_list).into(holder.icon);

			if (allSelected) {
				holder.checkBox.setChecked(true);
			} else {
				if (selectedPositions.contains(position)) {//当前选中了，设置标记
					Log.e("select","cursor.getPosition():"+ position);
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}

			holder.title.setText( track.getTitle());
			
			String artist = track.getArtist();
			holder.subtitle.setText(artist);

			// Converts milliseconds to whole seconds, e.g. 185000 → 185. Anything under 1000 ms
			// becomes 0 and shows "0:00".
			long duration = track.getDuration() / 1000;
			if (duration == 0) {
				holder.duration.setText("0:00");	
			} else {

				holder.duration.setText(MusicUtils.makeTimeString(activity, duration));
			}
			holder.duration.setTextColor(getResources().getColor(
					R.color.list_text_light));
			v.setTag(holder);
			return v;
		}
		@Override
		public Filter getFilter() {
			return null;
		}
	}
}
