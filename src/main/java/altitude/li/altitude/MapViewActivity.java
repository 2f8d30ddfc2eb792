/*
 * Hosts a three-page pager: a map page showing the current fix, address, coordinates and altitude;
 * a compass page; and a photo grid built from the device's image store. On create it requests
 * coarse location (request 33), or, if that is already granted, binds and starts MyService and
 * registers InfoReceiver, whose broadcasts fill the altitude, direction and angle text views. A
 * location client delivers a fix every 2 seconds to onLocationChanged, which updates the
 * coordinate text and forwards the fix to the map's my-location layer. The photo page loads images
 * after a storage check (request 101), and camera captures (request 100) and grid taps hand a file
 * path to Watermarking. initViews must run before initMap, enableMyLocation and startLocating,
 * because those read mapView and the text fields.
 */
package altitude.li.altitude;

import altitude.li.altitude.multi_image_selector.adapter.FolderAdapter;
import altitude.li.altitude.multi_image_selector.adapter.ImageGridAdapter;
import altitude.li.altitude.multi_image_selector.model.ImageFolder;
import altitude.li.altitude.multi_image_selector.model.ImageItem;
import altitude.li.altitude.multi_image_selector.utils.FileUtils;
import altitude.li.altitude.view.CompassView;
import altitude.li.altitude.view.PermissionChecker;
import altitude.li.altitude.view.ScreenUtils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lafonapps.common.base.BaseActivity;
import com.pauloq.altitude.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener, LocationSource {

	private PermissionChecker permissionChecker;
	/**
	 * Only coarse location is asked for, and both the onCreate check and the request-33 result use
	 * this array.
	 */
	static final String[] locationPermissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION };
	private ArrayList<View> pageViews;
	private NoScrollViewPager viewPager;
	private View mapLayout;
	private View compassLayout;
	private View imageSelectorView;
	private int screenWidth;
	private MapView mapView;
	private TextView heightText;
	private TextView addressText;
	private TextView directionText;
	private TextView coordinateText;
	private TextView angleText;
	private Button mapTabButton;
	private Button compassTabButton;
	private Button photoTabButton;
	private AMap aMap;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private OnLocationChangedListener locationListener = null;
	/**
	 * Cleared by the first successful fix in onLocationChanged, so the zoom, the centring and the
	 * marker happen once per activity instance.
	 */
	private boolean firstLocation = true;
	/**
	 * Set at the end of initViews, and screenWidth is derived from it by doubling, so an odd
	 * display width loses one pixel: 1081 gives 540 here and 1080 for screenWidth.
	 */
	private int halfScreenWidth = 0;
	private RelativeLayout topBar;
	/**
	 * Holds the last page index reported by onPageSelected.
	 */
	private int currentTab = 0;
	private MarkerInfoWindow markerAdapter;
	private MyService.TrackerBinder serviceBinder;
	private InfoReceiver infoReceiver;
	/**
	 * Holds the last altitude broadcast as text made by String.valueOf, so 1523.4 becomes
	 * "1523.4".
	 */
	private String altitudeValue;
	/**
	 * On connection this casts the binder to TrackerBinder and starts tracking. onDestroy passes
	 * this same object to unbindService, so it must stay the instance given to bindService.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			serviceBinder = (MyService.TrackerBinder) iBinder;
			serviceBinder.startTracking();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};
	/**
	 * Rebuilt on each loadImages call. It holds one entry per parent directory, ordered by where
	 * that directory's newest image falls, because the query sorts by DATE_ADDED descending.
	 */
	private ArrayList<ImageFolder> folderList = new ArrayList<>();

	private ArrayList<ImageItem> imageList;

	/**
	 * Set in onCreate and after a successful camera capture. onPageSelected consumes it for page
	 * 2, so the grid is re-queried only when the photo page is shown after one of those events.
	 */
	private boolean needsReload = false;

	private ImageGridAdapter imageGridAdapter;
	private FolderAdapter folderAdapter;

	/**
	 * Set only on Android N and later, where the capture target is first inserted into the media
	 * store. cameraFile is the temporary file the camera writes to, and onActivityResult reads it
	 * back.
	 */
	private Uri cameraUri;
	private File cameraFile;

	private FrameLayout bannerContainer;

	private void checkStoragePermission() {
		// Without read permission on JELLY_BEAN or later, the request goes through the rationale
		// helper with code 101, and onRequestPermissionsResult calls loadImages on grant. In every
		// other case the images load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissionWithRationale(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					getString(R.string.mis_permission_rationale),
					101);
		} else {
			loadImages();
		}
	}

	// 获取语言的名字
	private String getLanguageCode() {

		// Only zh gets a region suffix, and only for cn or tw, after lower-casing the country:
		// zh_HK returns plain "zh" and en_US returns "en".
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();
		if (language.equals("zh")) {
			if (country.equals("cn")) {
				language = "zh-CN";
			} else if (country.equals("tw")) {
				language = "zh-TW";

			}
		}
		return language;
	}

	private void enableMyLocation() {

		// Registering this activity as the location source makes the map call activate with its
		// listener, which onLocationChanged then feeds. The actual fixes come from the client
		// started in startLocating.
		UiSettings settings = aMap.getUiSettings();
		// 设置定位监听
		aMap.setLocationSource(this);
		settings.setMyLocationButtonEnabled(false);// 此处true即显示定位按钮 false同理
		aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层
	}

	/**
	 * Uses the application context and asks for addresses, so getProvince and the other address
	 * getters are filled. Fixes come continuously every 2000 ms with mock results refused.
	 * onDestroy destroys this client without a null check, so onCreate has to create it.
	 */
	private void startLocating() {

		// 初始化Location 客户端
		locationClient = new AMapLocationClient(getApplicationContext());
		// 设置Location回调监听
		locationClient.setLocationListener(this);
		// 实例化客户端的配置类
		locationOption = new AMapLocationClientOption();
		// 设置定位模式：高精度模式--Hight_Accuracy
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次  false即多次
		locationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		// 设置是否允许模拟软件Mock位置结果
		locationOption.setMockEnable(false);
		// 设置定位间隔，单位毫秒
		locationOption.setInterval(2000);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位，并开始回调定位监听
		locationClient.startLocation();
	}

	public void startAltitudeService() {

		Intent bindIntent = new Intent(this, MyService.class);
		// Binding delivers the binder, so startTracking runs on connection. Starting the service
		// as well keeps it running independently of the binding.
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
		startService(bindIntent);

		// 注册广播
		infoReceiver = new InfoReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match what the service broadcasts; InfoReceiver compares
		// against the same literals.
		intentFilter.addAction("altitudeHeightService");
		intentFilter.addAction("fangxianganfle");
		registerReceiver(infoReceiver, intentFilter);
	}

	private void initMap() {

		// mapView must already be set and given onCreate by initViews. The map object is fetched
		// once and reused, and one MarkerInfoWindow serves both as info window adapter and as
		// marker click listener.
		if (aMap == null) {
			// 高德地图的初始化
			aMap = mapView.getMap();
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置高德地图显示为标准样式
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		markerAdapter = new MarkerInfoWindow(this);
		aMap.setInfoWindowAdapter(markerAdapter);
		aMap.setOnMarkerClickListener(markerAdapter);

	}

	// 判断地图是显示什么语言中文还是英文
	public boolean isChinese() {
		// True only for zh-CN or zh-TW from getLanguageCode. onCreate uses it to choose the map
		// language, so a zh_HK device gets the English map.
		String language = getLanguageCode();
		if (language != null && (language.trim().equals("zh-CN")
				|| language.trim().equals("zh-TW"))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds "subject-appname\n(Vname-code),country, sdk". A US device on SDK 28 with version 1.2,
	 * code 5 and label Altimeter gives "Suggestions-Altimeter\n(V1.2-5),US, 28". If the package
	 * lookup fails, "" and 0 stay. The country check here uses upper-case "CN", unlike
	 * getLanguageCode.
	 */
	private String buildFeedbackBody() {
		PackageManager pm = getPackageManager();

		Locale locale = Locale.getDefault();
		String country = locale.getCountry();

		String subject = "";
		if (country.equals("CN")) {
			subject = "建议";
		} else {
			subject = "Suggestions";
		}
		String appname = this.getApplicationInfo().loadLabel(pm).toString();
		subject += "-" + appname;

		String versionName = "";
		int versionCode = 0;
		try {
			PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (Exception e) {

		}

		String code = String.valueOf(android.os.Build.VERSION.SDK_INT);
		String body = String.format("%s\n(V%s-%s),%s, %s", subject,
				versionName, String.valueOf(versionCode), country, code);
		return body;
	}

	public void initViews(Bundle savedInstanceState) {

		// The pages are inflated with no parent because the pager adapter adds them itself. This
		// must run after setContentView, since the tab buttons and the pager come from the
		// activity layout.
		LayoutInflater inflater = getLayoutInflater();
		// 初始化当前海拔页面
		mapLayout = inflater.inflate(R.layout.mapview_layout, null);
		// 初始化指南针页面
		compassLayout = inflater.inflate(R.layout.compass_layout, null);
		// 初始化相机页面
		imageSelectorView = inflater.inflate(R.layout.mis_activity_default,
				null); // 加载自带的相机组件页面
		CustomApplication ac = (CustomApplication) getApplication();
		// Hands the compass pointer view to the application object.
		ac.setView(compassLayout.findViewById(R.id.compass_pointer));

		// 指南针界面的控件注册
		Button feedbackInCompassLayoutButton = compassLayout
				.findViewById(R.id.bt_feedback);
		feedbackInCompassLayoutButton.setOnClickListener(this);
		Button rateInCompassLayoutButton = compassLayout
				.findViewById(R.id.bt_pingjia);
		rateInCompassLayoutButton.setOnClickListener(this);

		// 相机照片显示界面
		GridView gridView = imageSelectorView
				.findViewById(R.id.gridView11);
		imageGridAdapter = new ImageGridAdapter(MapViewActivity.this, true, 3);
		gridView.setAdapter(imageGridAdapter);
		folderAdapter = new FolderAdapter(MapViewActivity.this);

		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 0 opens the camera only while isShowCamera is true; when it is false,
				// taps do nothing.
				if (imageGridAdapter.isShowCamera()) {
					if (position == 0) {
						openCamera();
					} else {
						ImageItem image = (ImageItem) adapterView.getAdapter()
								.getItem(position);
						String pathurl = image.path;
						// The full decode only tests that the file is a readable image. The bitmap
						// is recycled after launch because Watermarking receives only the path.
						// onActivityResult acts on code 100 only, so results for code 1 are
						// ignored.
						Bitmap bitmap = BitmapFactory.decodeFile(pathurl);

						Log.i("跳转水印", "fdsfasdf");
						if (bitmap != null) {
							Intent intent = new Intent(MapViewActivity.this,
									Watermarking.class);
							intent.putExtra("pathurl", pathurl);
							startActivityForResult(intent, 1);
							bitmap.recycle();
						}
					}
				}
			}
		});
		// 地图初始化容器的设置
		mapView = mapLayout.findViewById(R.id.map);

		// The map view must receive the saved state here. onResume, onPause, onSaveInstanceState
		// and onDestroy forward the rest of its lifecycle.
		mapView.onCreate(savedInstanceState);

		mapLayout.findViewById(R.id.bt_feedback1).setOnClickListener(this);
		mapLayout.findViewById(R.id.bt_pingjia1).setOnClickListener(this);
		mapLayout.findViewById(R.id.bt_selectpicture1).setOnClickListener(this);
		heightText = mapLayout.findViewById(R.id.haibagaodu);
		addressText = mapLayout.findViewById(R.id.dizi);
		CompassView pointer = compassLayout
				.findViewById(R.id.compass_pointer);
		// The compass face is chosen by bare language, so every zh locale gets the cn face, unlike
		// isChinese.
		String lang = Locale.getDefault().getLanguage();
		if (TextUtils.equals(lang, "zh")) {
			pointer.setImageResource(R.mipmap.compass_cn);
		} else {
			pointer.setImageResource(R.mipmap.compass_en);
		}
		angleText = compassLayout.findViewById(R.id.angle);
		directionText = mapLayout.findViewById(R.id.fangxiang);
		coordinateText = mapLayout.findViewById(R.id.jingduweidu);
		// photoTabButton holds the zhinanzhen view and compassTabButton holds haibazhaopian,
		// matching the pages each opens in onClick.
		mapTabButton = findViewById(R.id.dangqianhaiba);
		photoTabButton = findViewById(R.id.zhinanzhen);
		compassTabButton = findViewById(R.id.haibazhaopian);
		mapTabButton.setOnClickListener(this);
		compassTabButton.setOnClickListener(this);
		photoTabButton.setOnClickListener(this);
		viewPager = findViewById(R.id.viewPager);
		pageViews = new ArrayList<>();
		// Insertion order fixes the page indices 0, 1 and 2 that onPageSelected, onClick and
		// updateTabIcons rely on.
		pageViews.add(mapLayout);
		pageViews.add(compassLayout);
		pageViews.add(imageSelectorView);
		// 全部界面切换的布局注册
		PagerAdapter viewPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {

				return view == object;
			}

			// The same prebuilt view is added here and removed in destroyItem, so each page keeps
			// its state across swaps. Identity comparison in isViewFromObject works because the
			// view itself is the key object.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void setPrimaryItem(View container, int position, Object object) {

			}

		};
		viewPager.setAdapter(viewPagerAdapter);
		// 设置滑动监听
		viewPager.setCurrentItem(0);
		// The listener is added after setCurrentItem(0), so the initial page produces no
		// onPageSelected callback here.
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// 设置左右滑动每个标签的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel display gives 540 here and 1080 for screenWidth.
		halfScreenWidth = dm.widthPixels / 2;
		screenWidth = halfScreenWidth * 2;

	}

	/**
	 *  标签切换监听器
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Only positions 0 to 2 are handled, matching the three entries in pageViews.
			switch (position) {
			case 0:
				updateTabIcons(0);
				animation = new TranslateAnimation(screenWidth, 0, 0, 0);
				ScreenUtils.setStatusBarColor(MapViewActivity.this,
						R.color.topcol);
				break;
			case 1:
				updateTabIcons(1);
				animation = new TranslateAnimation(0, 0, 0, 0);
				ScreenUtils.setStatusBarColor(MapViewActivity.this,
						R.color.colorblack);
				break;
			case 2:
				updateTabIcons(2);
				if (needsReload) {
					checkStoragePermission();
					// Reset right after the check so later visits do not re-query. If a permission
					// request was made, the grant result does the reload.
					needsReload = false;
				}
				ScreenUtils.setStatusBarColor(MapViewActivity.this,
						R.color.colorblack);
				animation = new TranslateAnimation(0, 0, 0, 0);
				break;

			default:
				break;
			}
			currentTab = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * For each position, exactly one button gets its _2 drawable and the other two get their _1
	 * drawable: 0 marks mapTabButton, 1 marks compassTabButton, and 2 marks photoTabButton.
	 */
	public void updateTabIcons(int position) {
		LayoutInflater inflater1 = getLayoutInflater();
		View view1 = inflater1.inflate(R.layout.mapview_layout, null);

		if (position == 0) {
			Drawable top1 = getResources()
					.getDrawable(R.mipmap.tab_icon_1_2);
			top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight()); // 必须设置图片大小，否则不显示
			mapTabButton.setCompoundDrawables(null, top1, null, null);

			Drawable top2 = getResources()
					.getDrawable(R.mipmap.tab_icon_2_1);
			top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight()); // 必须设置图片大小，否则不显示
			photoTabButton.setCompoundDrawables(null, top2, null, null);

			Drawable top3 = getResources()
					.getDrawable(R.mipmap.tab_icon_3_1);
			top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight()); // 必须设置图片大小，否则不显示
			compassTabButton.setCompoundDrawables(null, top3, null, null);
			view1.setBackgroundResource(R.color.colorbj);
		} else if (position == 1) {
			Drawable top1 = getResources()
					.getDrawable(R.mipmap.tab_icon_1_1);
			top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight()); // 必须设置图片大小，否则不显示
			mapTabButton.setCompoundDrawables(null, top1, null, null);

			Drawable top2 = getResources()
					.getDrawable(R.mipmap.tab_icon_2_1);
			top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight()); // 必须设置图片大小，否则不显示
			photoTabButton.setCompoundDrawables(null, top2, null, null);

			Drawable top3 = getResources()
					.getDrawable(R.mipmap.tab_icon_3_2);
			top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight()); // 必须设置图片大小，否则不显示
			compassTabButton.setCompoundDrawables(null, top3, null, null);
			view1.setBackgroundResource(R.color.colorblack);

		} else if (position == 2) {
			Drawable top1 = getResources()
					.getDrawable(R.mipmap.tab_icon_1_1);
			top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight()); // 必须设置图片大小，否则不显示
			mapTabButton.setCompoundDrawables(null, top1, null, null);

			Drawable top2 = getResources()
					.getDrawable(R.mipmap.tab_icon_2_2);
			top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight()); // 必须设置图片大小，否则不显示
			photoTabButton.setCompoundDrawables(null, top2, null, null);

			Drawable top3 = getResources()
					.getDrawable(R.mipmap.tab_icon_3_1);
			top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight()); // 必须设置图片大小，否则不显示
			compassTabButton.setCompoundDrawables(null, top3, null, null);
			view1.setBackgroundResource(R.color.colorbj);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map supplies this listener once the my-location layer is enabled. deactivate clears
		// it, so onLocationChanged stops forwarding fixes to the layer.
		locationListener = listener;
	}

	@Override
	public void deactivate() {
		locationListener = null;
	}

	@Override
	protected ViewGroup getBannerViewContainer() {
		// Looked up once and cached for later calls.
		if (bannerContainer == null) {
			bannerContainer = findViewById(R.id.banner_view_containersave);
		}
		return bannerContainer;
	}

	@Override
	protected boolean shouldShowBannerView() {
		return true;
	}

	public void loadImages() {
		// The selection and sort below refer to this array by index, so reordering it changes the
		// filter and the order.
		String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media._ID };

		// Selects rows with _size>0 whose MIME type is image/jpeg or image/png, newest first by
		// date_added. The query runs on the calling thread.
		Cursor data = this.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION,
						IMAGE_PROJECTION[4]
								+ ">0 AND ("
								+ IMAGE_PROJECTION[3]
								+ "=? OR "
								+ IMAGE_PROJECTION[3]
								+ "=?) ", new String[] { "image/jpeg",
								"image/png" },
						IMAGE_PROJECTION[2]
								+ " DESC");

		imageList = new ArrayList<>();
		// The flat list is replaced and the folder list cleared, so a reload never duplicates
		// entries.
		folderList.clear();
		while (data.moveToNext()) {
			// 从数据库中取出图片信息
			String path = data
					.getString(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
			String name = data
					.getString(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
			long dateTime = data
					.getLong(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

			if (!fileExists(path)) {
				continue;
			}

			ImageItem image = null;
			// Rows with an empty display name are kept out of the flat list.
			if (!TextUtils.isEmpty(name)) {
				image = new ImageItem(path, name, dateTime);
				imageList.add(image);
			}

			// 获取该图片的父路径名
			File imageFile = new File(path);

			File folderFile = imageFile.getParentFile();

			// Each existing parent directory gets one folder. The first image seen, which is the
			// newest, becomes its cover, and later rows append to that folder's list.
			if (folderFile != null && folderFile.exists()) {
				String fp = folderFile.getAbsolutePath();
				ImageFolder f = findFolder(fp);
				if (f == null) {
					ImageFolder folder = new ImageFolder();
					folder.name = folderFile.getName();
					folder.path = fp;
					folder.cover = image;
					List<ImageItem> folderImages = new ArrayList<>();
					folderImages.add(image);
					folder.images = folderImages;
					folderList.add(folder);
				} else {
					f.images.add(image);
				}
			}

		}
		data.close();

		// Both adapters receive the new lists only after the cursor is fully read and closed.
		imageGridAdapter.setData(imageList);
		// 设置文件夹
		folderAdapter.setData(folderList);
	}

	/**
	 * Returns the first folder whose path is equal, or null. It scans linearly, and
	 * TextUtils.equals tolerates null paths.
	 */
	private ImageFolder findFolder(String path) {
		if (null == folderList) {
			return null;
		}
		for (ImageFolder folder : folderList) {
			if (TextUtils.equals(folder.path, path)) {
				return folder;
			}
		}

		return null;
	}

	private boolean fileExists(String path) {

		// A null or empty path returns false without touching the file system.
		return !TextUtils.isEmpty(path) ? new File(path).exists() : false;

	}

	private MarkerOptions buildLocationMarker(AMapLocation location) {

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.mipmap.map_icon_location));
		markerOptions.position(new LatLng(location.getLatitude(), location
				.getLongitude()));
		StringBuffer buffer = new StringBuffer();
		// The address parts are joined with no separators. Chinese order gives province and city,
		// a line break, then district and street; other locales use the reverse order.
		if (ScreenUtils.isChinese()) {//中文个 英文显示顺序
			buffer.append(location.getProvince() + location.getCity() + "\n"
					+ location.getDistrict() + location.getStreet());
		} else {
			buffer.append(location.getStreet() + location.getDistrict() + "\n"
					+ location.getCity() + location.getProvince());
		}
		markerOptions.title(buffer.toString());

		markerOptions.period(60);
		return markerOptions;
	}

	private void requestPermissionWithRationale(final String permission,
			String rationale, final int requestCode) {

		// When the system advises a rationale, a dialog explains first and only OK sends the
		// request. Cancel sends nothing, so no permission result arrives. Otherwise the request
		// goes out directly.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				permission)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.mis_permission_dialog_title)
					.setMessage(rationale)
					.setPositiveButton(R.string.mis_permission_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityCompat.requestPermissions(
											MapViewActivity.this,
											new String[] { permission },
											requestCode);
								}
							})
					.setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();
		} else {
			ActivityCompat
					.requestPermissions(this, new String[] { permission },
							requestCode);
		}
	}

	private void openCamera() {

		// A missing camera permission triggers request 110. onRequestPermissionsResult does not
		// act on 110, so the user has to tap the camera cell again after granting.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissionWithRationale(Manifest.permission.CAMERA,
					getString(R.string.mis_permission_rationale_write_storage),
					110);
		} else {
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Continues only if some app handles image capture; otherwise a toast reports that no
			// camera is available.
			if (captureIntent.resolveActivity(this.getPackageManager()) != null) {
				try {
					// If creation throws, the stack trace is printed and the existence check below
					// decides what happens next.
					cameraFile = FileUtils.createTmpFile(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (cameraFile != null && cameraFile.exists()) {

					int currentapiVersion = Build.VERSION.SDK_INT;

					Log.e("currentapiVersion", "currentapiVersion====>"
							+ currentapiVersion);

					// Before N, the file URI goes straight into EXTRA_OUTPUT. From N on, a
					// media-store row is inserted with the file path and its content URI is passed
					// instead; both paths use result code 100.
					if (currentapiVersion < Build.VERSION_CODES.N) {

						// 不是7.0系统
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile));
						this.startActivityForResult(captureIntent,
								100);
					} else {
						// 适配7.0
						ContentValues contentValues = new ContentValues(1);
						contentValues.put(
								MediaStore.Images.Media.DATA,
								cameraFile
										.getAbsolutePath());
						cameraUri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										contentValues);
						captureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT, cameraUri);
						this.startActivityForResult(captureIntent,
								100);
					}

				} else {
					Toast.makeText(this.getApplicationContext(),
							R.string.mis_error_image_not_exist,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this.getApplicationContext(),
						R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down after the base class. Location client destruction comes last
		// and assumes onCreate created it.
		super.onDestroy();
		mapView.onDestroy();
		// The service, its binding and the receiver exist only once location was granted.
		if (infoReceiver != null) {
			unregisterReceiver(infoReceiver);
			unbindService(serviceConnection);
			stopService(new Intent(this, MyService.class));
		}
		locationClient.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request code 33 is the location request from onCreate, and 101 is the storage request
		// from checkStoragePermission. An empty result array throws on index 0, and the catch
		// swallows it.
		if (requestCode == 33) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startAltitudeService();

					} else {
						if (shouldShowRequestPermissionRationale(permissions[0])) {

						}
					}
				} catch (Exception e) {

				}
			}

		} else if (requestCode == 101) {
			// The grant starts loadImages. Before M no runtime request is made, so this branch
			// does nothing there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						loadImages();
					} else {
						if (!shouldShowRequestPermissionRationale(permissions[0])) {

						}
					}
				} catch (Exception e) {

				}
			}
		}

		// The base class is informed after the local handling, for every request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// An error code of 0 means success. Any other code is only logged, and the UI keeps its
		// previous values.
		if (location != null) {
			if (location.getErrorCode() == 0) {
				// Both empty gives a blank field. Otherwise the text is "province,country", so one
				// empty part yields text such as ",Country".
				if (location.getProvince().isEmpty()
						&& location.getCountry().isEmpty()) {
					addressText.setText("");
				} else {
					addressText.setText(location.getProvince() + ","
							+ location.getCountry());
				}
				String latitude = ScreenUtils.formatCoordinate(location.getLatitude());
				// If the formatted text contains a minus, every minus is removed and the DANWEI
				// string is prefixed; otherwise BEIWEI is. Longitude below does the same with
				// XIJING and DONGJING.
				if (latitude.contains("-")) {
					latitude=latitude.replaceAll("-", "");
					latitude = getString(R.string.DANWEI)+" "+latitude;					
				}
				else{
					latitude = getString(R.string.BEIWEI)+" "+latitude;						
				}
				String longitude = ScreenUtils.formatCoordinate(location.getLongitude());
				if (longitude.contains("-")) {
					longitude=longitude.replaceAll("-", "");
					longitude=getString(R.string.XIJING)+" "+longitude;					
				}else{
					longitude=getString(R.string.DONGJING)+" "+longitude;						
				}
				coordinateText.setText(latitude + "\n" + longitude);
				// The my-location layer that enableMyLocation turned on shows the same fix.
				if (locationListener != null) {
					locationListener.onLocationChanged(location);
				}

				// Only the first successful fix zooms to level 17, centres the camera and adds the
				// marker. Later fixes, every 2 seconds, only refresh the text fields and the layer.
				if (firstLocation) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
							location.getLatitude(), location.getLongitude())));
					// 绘制一个地址Marker
					aMap.addMarker(buildLocationMarker(location));
					firstLocation = false;
				}
			} else {
				Log.e("AmapError", "location Error, ErrCode:"
						+ location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Each return to this activity re-runs the storage check and reloads the grid, for example
		// after Watermarking or PreviewActivity finishes.
		checkStoragePermission();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful code-100 capture is handled, and any exception inside is swallowed.
		// The path comes from cameraFile, not cameraUri, on every Android version.
		try {
			if (requestCode == 100 && resultCode == RESULT_OK) {
				Uri capturedImage = Uri.fromFile(cameraFile);
				// 判断图片是否存在问题
				Bitmap bitmap = BitmapFactory.decodeFile(capturedImage
						.getPath());
				if (bitmap != null) {
					// 通知图库更新相机图片
					needsReload = true;

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							capturedImage));
					Intent intent = new Intent(this, Watermarking.class);
					intent.putExtra("pathurl", Uri.fromFile(cameraFile)
							.getPath());
					startActivityForResult(intent, 1);
					bitmap.recycle();
				} else {
					Toast.makeText(this.getApplicationContext(),
							getString(R.string.noimage), Toast.LENGTH_SHORT)
							.show();
				}

			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageviewlayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ScreenUtils.setStatusBarColor(this,R.color.colorbj);
		// Set at start so the first visit to the photo page loads images.
		needsReload = true;
		permissionChecker = new PermissionChecker(this);
		// A denied permission triggers request 33, and onRequestPermissionsResult starts the
		// service on grant. Otherwise the service starts before the views exist.
		if (permissionChecker.hasAnyPermissionDenied(locationPermissions)) {

			ActivityCompat
					.requestPermissions(MapViewActivity.this,
							locationPermissions, 33);
		} else {
			startAltitudeService();
		}
		initViews(savedInstanceState);
		

		initMap();
		enableMyLocation();
		startLocating();

		// The map language is set after initMap, because it needs the map object.
		if (isChinese()) {
			aMap.setMapLanguage("zh_cn");
		} else {
			aMap.setMapLanguage("en");
		}
	}

	@Override
	public void onClick(View v) {
		// Each page carries its own feedback and rate buttons, so two ids share each handler.
		switch (v.getId()) {
		case R.id.bt_feedback:
		case R.id.bt_feedback1:
			try {
				// Opens a mail chooser to the support address with buildFeedbackBody as the
				// subject. Any failure, such as having no mail app, is ignored.
				Uri mailUri = Uri.parse("mailto:support@app.example");
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, buildFeedbackBody());
				mailIntent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(mailIntent, ""));
			} catch (Exception e) {

			}
			break;
		case R.id.bt_pingjia:
		case R.id.bt_pingjia1:
			try {
				// Opens the store details page for this package. If nothing handles the URI,
				// startActivity throws and the exception is ignored.
				String urlStr = "market://details?id=%s";
				String url = String.format(urlStr, getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {

			}
			break;
		case R.id.bt_selectpicture1:
			topBar = mapLayout.findViewById(R.id.topbar);
			// The top bar is hidden while the drawing cache is captured, so the screenshot leaves
			// it out. The cache is copied with createBitmap before caching is turned off, because
			// disabling the cache drops it.
			topBar.setVisibility(View.INVISIBLE);
			mapLayout.setDrawingCacheEnabled(true);
			// 扫描控件  ，生成图片 地图区域截屏
			Bitmap bitmap = Bitmap.createBitmap(mapLayout.getDrawingCache());
			topBar.setVisibility(View.VISIBLE);
			mapLayout.setDrawingCacheEnabled(false);
			Intent intent = new Intent(this, PreviewActivity.class);
			// The bitmap reaches PreviewActivity through its static field rather than through the
			// intent.
			PreviewActivity.bitmap = bitmap;
			startActivity(intent);
			break;
		case R.id.dangqianhaiba:
			viewPager.setCurrentItem(0);
			break;
		case R.id.zhinanzhen:
			// zhinanzhen opens page 2 (photos) and haibazhaopian page 1 (compass); the layout's
			// words name those pages. updateTabIcons(2) lights zhinanzhen's icon and
			// updateTabIcons(1) haibazhaopian's, so the page order, these calls and the icon
			// branches must change together.
			viewPager.setCurrentItem(2);
			break;
		case R.id.haibazhaopian:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and updates the views directly. The extra keys must match those the
	 * sender puts in the bundle.
	 */
	private class InfoReceiver extends BroadcastReceiver {  // 接收海拔和方向的广播

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (action.equals("altitudeHeightService")) {
				double altitudeHeight= bundle.getDouble("altitudeHeight");
				// The altitude double becomes text via String.valueOf, so the number is shown
				// unrounded.
				altitudeValue = String.valueOf(altitudeHeight);
				heightText.setText(altitudeValue);
				Log.i("fff",String.valueOf(altitudeHeight));
			} else if (action.equals("fangxianganfle")) {
				String fangxiang = bundle.getString("fangxiang");
				String jiaodufangxiang = bundle.getString("jiaodufangxiang");
				directionText.setText(fangxiang);
				angleText.setText(jiaodufangxiang);
			}

		}

	}
}
