/*
 * Hosts the game: the activity sets up a fullscreen landscape window, plays a splash animation and
 * only then attaches the engine view, creates the storage folder and calls the native SetEnv. Back
 * presses, focus changes, URL opening and purchase requests are queued on mView or passed to
 * TatEngineLib, and dialogs are shown back through mainHandler. Purchases go through one of two
 * back ends chosen by useAmazonInApp: PurchaseManager with PurchaseObserver, or PurchasingManager
 * with AmazonPurchaseObserver, whose AsyncTasks parse responses, keep entitlements in per-user
 * SharedPreferences and report results to the engine. mainHandler and internet exist only after
 * the splash ends, so methods that use them depend on init having run.
 */
package com.bravador.tengine.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.lantatra.lilflippers.android.R;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.PurchaseManager;
import com.bravador.tengine.billing.PurchaseManagerObserver;
import com.bravador.tengine.utils.Constants;
import com.bravador.tengine.utils.InternetUtils;
import com.bravador.tengine.utils.Preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.fmod.FMODAudioDevice;

/**
 * Fields are filled in stages: mView and glViewLayout in onCreate through showSplash, then
 * mainHandler and internet in init once the splash animation ends.
 */
public class TatEngineActivity extends Activity implements Constants {
    public TatEngineView mView;
    public FrameLayout glViewLayout;
    public ImageView splashView;
    
    /**
     * Audio starts in onStart and on gaining window focus and stops in onStop and on losing it, so
     * start and stop can each be called more than once in a row.
     */
    FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();
    /**
     * Dialog ids passed to showDialog; they must differ from QUIT_GAME_DIALOG (0), since
     * onCreateDialog switches on all three.
     */
    private static final int IN_APP_ARE_NOT_SUPPORTED_DIALOG = 1;
	private static final int IN_APP_PURCHASE_CANCELLED_DIALOG = 2;
    
    private void showSplash() {
    	setContentView(R.layout.main);
		// The engine view is built now but only added to glViewLayout when the splash animation
		// ends, so until then it is not on screen.
		mView = new TatEngineView(getApplication());
		
		glViewLayout = findViewById(R.id.glViewLayout);
		
		splashView = new ImageView(this);
		splashView.setLayoutParams(new LayoutParams(	LayoutParams.FILL_PARENT,
															LayoutParams.FILL_PARENT));
		splashView.setScaleType(		ImageView.ScaleType.CENTER_CROP);
		splashView.setImageResource(	R.drawable.splash);
		
		Animation splashAnimation = AnimationUtils.loadAnimation(		this, 
																		R.anim.splash);
		
		splashAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the splash finishes the image is hidden, the engine view takes its place
				// and init runs; init is called from nowhere else, so if this callback never
				// fires, mainHandler and internet stay null.
				splashView.setVisibility(View.GONE);
				glViewLayout.addView(mView);
				
				init();
			}
		});
		
		// Reset first so the animation plays from its start each time the splash is shown.
		splashAnimation.reset();
		
		glViewLayout.addView(splashView);
		splashView.startAnimation(splashAnimation);
    }
    
    /**
     * requestWindowFeature must be called before any content is set, which is why onCreate runs
     * this before showSplash calls setContentView.
     */
    private void setActivityOptions() {
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    
    @Override protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setActivityOptions();
        
        // The billing manager is created and observed before the splash starts, so purchase
        // callbacks can arrive while the splash is still showing.
        PurchaseManager.initializeInstance(this);
        purchaseManager = PurchaseManager.getInstance();
        // 1. initialize PurchaseManagerObserver
        purchaseManagerObserver = new PurchaseObserver();
        // 2. add observer to PurchaseManager
        purchaseManager.addObserver(purchaseManagerObserver);
        
		preferences = new Preferences(this);
		// Only one billing path is set up: with useAmazonInApp the observer is registered and the
		// request-id map created; otherwise past transactions are restored on each launch until
		// onRestoreTransactionsComplete records them as restored in Preferences.
		if (useAmazonInApp) {
			PurchasingManager.registerObserver(new AmazonPurchaseObserver());
			requestIds = new HashMap<String, String>();
		} else if (!preferences.isTransactionsRestored()) {
			purchaseManager.restoreTransactions();
		}

		showSplash();
    }
    
    private void init() {
    	mainHandler = new Handler();
        internet = new InternetUtils(this);
        
        File extDir = new File(getSdPath());
		// An existing folder is accepted as is; if it cannot be created the failure is only logged
		// and startup still goes on to SetEnv.
		if(!extDir.isDirectory() && !extDir.mkdirs()) {
			Log.e(TAG, "Problem creating .lilflippers folder");
		}
		
		SetEnv();
    }
    
    /**
     * The game's folder on external storage: init() makes it and the engine is handed it.
     */
    static String getSdPath() {
        // For example, an external storage path of /storage/emulated/0 gives
        // /storage/emulated/0/.lilflippers/, with the trailing slash kept.
        return Environment.getExternalStorageDirectory().getPath()+"/.lilflippers/";
    }
    
    @Override 
    protected void onStart() { 
    	super.onStart(); 
    	mFMODAudioDevice.start();
    } 
    
    @Override 
    protected void onStop() { 
    	super.onStop(); 
    	mFMODAudioDevice.stop();
    } 
    
    @Override protected void onDestroy() {
    	super.onDestroy();
    	
    	// mView is set during onCreate. In that case the engine is stopped and, once init has set
    	// mainHandler, pending handler work is removed before the process ends.
    	if (mView != null) {
    		TatEngineLib.StopEngine();
    		if (mainHandler != null) {
    			mainHandler.removeCallbacksAndMessages(this);
    			mainHandler = null;
    		}
    	}
    	
    	// The observer is removed before the manager is unbound, and both references are then
    	// dropped, so nothing here may use purchaseManager afterwards.
    	purchaseManager.removeObserver(purchaseManagerObserver);
		purchaseManagerObserver = null;
		
		purchaseManager.unbind();
		purchaseManager = null;
		
    	System.exit(0);
    }
    
    @Override protected void onPause() {
    	super.onPause();
    	// The billing observer is attached only while the activity is in the foreground and
    	// detached again here.
    	purchaseManager.removeObserver(purchaseManagerObserver);
    }

    @Override protected void onResume() {
    	super.onResume();
    	purchaseManager.addObserver(purchaseManagerObserver);
    	if (useAmazonInApp) {
    		// Each resume asks for the user id again; the answer reaches GetUserIdAsyncTask, which
    		// sets currentUser.
    		PurchasingManager.initiateGetUserIdRequest();
    	}
    }
    
    /**
     * Window focus, not onPause or onResume, drives the engine's pause and resume; the call is
     * queued on mView so it reaches TatEngineLib together with the view's other queued events, and
     * audio follows the same state.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (mView != null) {
	    	mView.queueEvent(new Runnable() {
	            public void run() {
	            	if (hasFocus) {
	            		TatEngineLib.OnResume();
	            		mFMODAudioDevice.start();
	            	}
	            	else {
	            		TatEngineLib.OnPause();
	            		mFMODAudioDevice.stop();
	            	}
            	}});
    	}
    }
    
    @Override public void finish() {
    	Log.d(TAG, "finish()");
    	super.finish();
    }

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
    	boolean res = super.onKeyDown(keyCode, event);
    	// A long press of the menu key is reported as handled; every other key keeps the result of
    	// the default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
    		res = true;
    	}
    	return res;
    }
    
    @Override public void onBackPressed() {
		// Before the engine view exists back simply closes the activity; afterwards the engine
		// alone decides what back does.
		if (mView == null) {
			finish();
		} else {
			mView.queueEvent(new Runnable() {
		        public void run() {
		            TatEngineLib.OnBackPressed();
		        }});
		}
    }
    
    public void showExitWarning() {
		Log.d(TAG, "showExitWarning() start");
		// The request first passes through mView's event queue and only then is posted to
		// mainHandler, so showDialog runs on the thread that created mainHandler; it needs init to
		// have run.
		mView.queueEvent(new Runnable() {
			public void run() {
				mainHandler.post(new Runnable() {public void run() {
				showDialog(QUIT_GAME_DIALOG);
				}});
			}});
    }
    
    /**
     * showDialog calls this only the first time an id is shown and reuses the dialog after that;
     * an unknown id returns null. The quit dialog's Yes finishes the activity, the not-supported
     * dialog's Yes calls onDestroy, which stops the engine, unbinds billing and exits the process,
     * and the cancelled dialog has only OK.
     */
    @Override protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch( id ) {
            case QUIT_GAME_DIALOG:
	            AlertDialog.Builder builder = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("")
	            .setMessage( R.string.exit_warning )
	            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog, int which) {finish();}
	                }
	            )
	            .setNegativeButton(getString(R.string.no), null);
	            dialog = builder.create();
				break;
            case IN_APP_ARE_NOT_SUPPORTED_DIALOG:
            	AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
    				.setIcon(android.R.drawable.ic_dialog_alert)
    				.setTitle(R.string.warning_text)
    				.setMessage(R.string.in_app_not_supported)
    				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                	{
                    	public void onClick(DialogInterface dialog, int which) {onDestroy();}
                	}
            	)
            	.setNegativeButton(getString(R.string.no), null);
            	dialog = builder1.create();
            	break;
            case IN_APP_PURCHASE_CANCELLED_DIALOG:
            	AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle(R.string.warning_text)
    			.setMessage(R.string.in_app_purchase_cancelled)
    			.setPositiveButton(getString(R.string.ok), null);
            	dialog = builder2.create();
            	break;
        }
        return dialog;
    }
    
    public void openUrl(final String url) {
		// Queued on mView, so it needs mView and, by the time the event runs, the internet helper
		// created in init.
		mView.queueEvent(new Runnable() {
	        public void run() {
	        	internet.openUrl(url);
	        }});
	}
    
	public void purchaseProduct(final String productId) {
		Log.i(TAG, "purchaseProduct initiated");
		mView.queueEvent(new Runnable(){
			public void run() {
				// Offline requests are refused at once by telling the engine the purchase was
				// cancelled, with no dialog.
				if(internet.isOnline(true)) {
					if (useAmazonInApp) {
						// The request id returned for the purchase is mapped to the product id, so
						// later responses can be matched to their SKU by request id.
						storeRequestId(PurchasingManager.initiatePurchaseRequest(productId), productId);
					} else if (purchaseManager.isBillingSupported()) {
		        		purchaseManager.requestPurchase(productId);
		        	} else {
		        		// The engine is told of the cancel first, then the not-supported dialog is
		        		// posted to the main thread.
		        		TatEngineLib.ProductPurchaseCancelled();
		        		mainHandler.post(new Runnable() {public void run() {
		    				showDialog(IN_APP_ARE_NOT_SUPPORTED_DIALOG);
		    				}});
		        	}
				} else {
					TatEngineLib.ProductPurchaseCancelled();
				}
			}});
	}
    
    /**
     * Created in init on the thread that runs the splash callback; null before the splash ends and
     * again after onDestroy.
     */
    public Handler mainHandler;
	public InternetUtils internet;
	
	/**
	 * Request id to product id; created only when useAmazonInApp is set, so storeRequestId and the
	 * lookups in PurchaseAsyncTask depend on that path.
	 */
	public Map<String, String> requestIds;
	/**
	 * Set by GetUserIdAsyncTask and by PurchaseAsyncTask when a purchase reports another user; it
	 * names the SharedPreferences file holding that user's entitlements and purchase updates
	 * offset.
	 */
	private String currentUser;
	private boolean getUserIdFlag = false;

	private PurchaseManagerObserver purchaseManagerObserver;
	private PurchaseManager purchaseManager;
	private Preferences preferences;
	
	private static String TAG = "TatEngineActivity";

	private static final int QUIT_GAME_DIALOG = 0;
	
	private void storeRequestId(String requestId, String requestSku) {
		requestIds.put(requestId, requestSku);
	}
	
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		return getSharedPreferences(currentUser, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	String getCurrentUser() {
		return currentUser;
	}
	
	void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	
    /**
     * Receives PurchaseManager events and turns them into engine calls; only PURCHASED, CANCELED,
     * failure and cancel events reach TatEngineLib, the rest are logged.
     */
    private class PurchaseObserver implements PurchaseManagerObserver {

		@Override
		public void onRestoreTransactionsFailed() {
			Log.i(TAG, "onRestoreTransactionsFailed");
		}

		@Override
		public void onRestoreTransactionsComplete() {
			Log.i(TAG, "onRestoreTransactionsComplete");
			// Recording the restore here is what stops onCreate from restoring transactions again
			// on later launches.
			preferences.setTransactionRestored();
		}

		@Override
		public void onPurchaseStateChange(	PurchaseState purchaseState, 
											String itemId) {
			Log.i(TAG, "onPurchaseStateChange: " + purchaseState + " for item: " + itemId);
			
			// PURCHASED reports the item to the engine; CANCELED also shows the cancelled dialog
			// on the main thread; any other state is only logged.
			if (purchaseState == PurchaseState.PURCHASED) {
				Log.d(TAG, "itemId(" + itemId +") was purchased");
				TatEngineLib.ProductPurchased(itemId);
        	} else if (purchaseState == PurchaseState.CANCELED) {
        		Log.d(TAG, "itemId(" + itemId +") purchase was cancelled");
        		TatEngineLib.ProductPurchaseCancelled();
        		mainHandler.post(new Runnable() {public void run() {
    				showDialog(IN_APP_PURCHASE_CANCELLED_DIALOG);
    				}});
        	}
		}

		@Override
		public void onPurchaseSentToServer() {
			Log.i(TAG, "onPurchaseSentToServer");
		}

		@Override
		public void onPurchaseFailed() {
			// Failure and cancel both only tell the engine the purchase was cancelled, without a
			// dialog.
			TatEngineLib.ProductPurchaseCancelled();
			Log.i(TAG, "onPurchaseFailed");
		}

		@Override
		public void onPurchaseCancelled() {
			TatEngineLib.ProductPurchaseCancelled();
			Log.i(TAG, "onPurchaseCancelled");
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "onBillingSupported");
		}
	}
    
    /**
     * Registered in onCreate; each response callback hands its work to an AsyncTask, so the
     * parsing and preference writes below run in doInBackground off the main thread.
     */
    private class AmazonPurchaseObserver extends BasePurchasingObserver {
	
		private final TatEngineActivity baseActivity;

// Preference key under which the purchase updates offset is stored
		private static final String OFFSET = "offset";

		public AmazonPurchaseObserver(){
//just pass the activity to the parent class
			super(TatEngineActivity.this);
			baseActivity = TatEngineActivity.this;
		}

		/**
		 * An entitlement's preference key is the SKU itself, so the same key is set true on
		 * purchase and false on revocation.
		 */
		private String getKey(String sku) {
			return sku;
		}
		
		@Override
		public void onSdkAvailable(final boolean isSandboxMode) {
			Log.v(TAG, "onSdkAvailable recieved: Response - " + isSandboxMode);
			
		}

			@Override
			public void onGetUserIdResponse(final GetUserIdResponse 
					getUserIdResponse) {
				Log.v(TAG, "onGetUserIdResponse recieved: Response - " + getUserIdResponse);
				Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
				Log.v(TAG, "IdRequestStatus:" +	getUserIdResponse.getUserIdRequestStatus());
				// A successful response stores the user id, which then selects the preferences
				// file used by the other tasks.
				new GetUserIdAsyncTask().execute(getUserIdResponse);
			}

			@Override
			public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
				Log.v(TAG, "onItemDataResponse recieved");
				Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
				Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
			}

			@Override
			public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
				Log.i(TAG, "onPurchaseResponse start ");
				Log.v(TAG, "onPurchaseResponse recieved");
				Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
				new PurchaseAsyncTask().execute(purchaseResponse);
			}

			@Override
			public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
				Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
				
				Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
				Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
				new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
			}

			private void printReceipt(Receipt receipt) {
				Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
			}

			/**
			 * Reads baseActivity's current user at call time, so a user change made in
			 * PurchaseAsyncTask redirects all later reads and writes.
			 */
			private SharedPreferences getSharedPreferencesForCurrentUser() {
				return baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);
			}

			private SharedPreferences.Editor getSharedPreferencesEditor() {
				return getSharedPreferencesForCurrentUser().edit();
			}

// Class that performs heavy processing work for onPurchaseResponse
			private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
				@Override
				protected Boolean doInBackground(PurchaseResponse... params) {
					// Only the first response passed to execute is handled.
					PurchaseResponse purchaseResponse = params[0];
					String userId = baseActivity.getCurrentUser();
					// A response for another user, or any response while no user is known yet,
					// switches currentUser and asks for purchase updates from that user's saved
					// offset; with none saved the offset is BEGINNING, so the whole history is
					// fetched.
					if(!purchaseResponse.getUserId().equals(userId)) {
						baseActivity.setCurrentUser(purchaseResponse.getUserId());
						PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(getSharedPreferencesForCurrentUser().getString(OFFSET, Offset.BEGINNING.toString())));
					}
					// The editor is taken after any user switch, so this purchase is written to
					// the new user's file.
					SharedPreferences.Editor editor = getSharedPreferencesEditor();
					boolean success;
					switch (purchaseResponse.getPurchaseRequestStatus()) {
					case SUCCESSFUL:
						Receipt receipt = purchaseResponse.getReceipt();
						// Both item types report the SKU as purchased and then send the cancel
						// notice; only ENTITLED also stores a true flag under the SKU key.
						switch (receipt.getItemType()) {
						case CONSUMABLE:
							TatEngineLib.ProductPurchased(receipt.getSku());
							TatEngineLib.ProductPurchaseCancelled();
							break;
						case ENTITLED:
							String key = getKey(receipt.getSku());
							editor.putBoolean(key, true);
							TatEngineLib.ProductPurchased(receipt.getSku());
							TatEngineLib.ProductPurchaseCancelled();
							break;
						}
						// This single commit saves the ENTITLED flag; a consumable leaves nothing
						// to save.
						editor.commit();
						printReceipt(purchaseResponse.getReceipt());
						success = true;
						break;
					case FAILED:
						// The SKU is recovered through requestIds, since only the request id is
						// used here.
						Log.v(TAG, "Failed purchase for request" + baseActivity.requestIds.get(purchaseResponse.getRequestId()));
						TatEngineLib.ProductPurchaseCancelled();
						success = false;
						break;
					case INVALID_SKU:
						Log.v(TAG, "Invalid Sku for request " + baseActivity.requestIds.get(purchaseResponse.getRequestId()));
						TatEngineLib.ProductPurchaseCancelled();
						success = false;
						break;
					case ALREADY_ENTITLED:
						String requestId = purchaseResponse.getRequestId();
						// The key comes from requestIds, which holds the product id stored by
						// purchaseProduct, so it matches the key getKey would give; the engine is
						// then told of the fixed product "shop_worlds_pack".
						editor.putBoolean(baseActivity.requestIds.get(requestId), true);
						editor.commit();
						TatEngineLib.ProductPurchased("shop_worlds_pack");
						TatEngineLib.ProductPurchaseCancelled();
						success = true;
						break;
					default:
						success = false;
					}
					return success;
				}

				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					if (success) {
					}
				}
			}

// Class that performs heavy processing work for onGetUserIdResponse
		private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
			@Override
			protected Boolean doInBackground(GetUserIdResponse... params) {
				GetUserIdResponse getUserIdResponse = params[0];
				boolean result;
				// Any status other than SUCCESSFUL leaves currentUser as it was and returns false.
				if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
					String userId = getUserIdResponse.getUserId();
					baseActivity.setCurrentUser(userId);
					result = true;
				} else {
					Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
			}
		}

		private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
			@Override
			protected Void doInBackground(ItemDataResponse... params) {
				ItemDataResponse itemDataResponse = params[0];
				Map<String, Item> items;
				switch (itemDataResponse.getItemDataRequestStatus()) {
				case SUCCESSFUL:
					items = itemDataResponse.getItemData();
					break;
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
					items = itemDataResponse.getItemData();
					for (String s : itemDataResponse.getUnavailableSkus()) {
						Log.v(TAG, "Unavailable SKU:" + s);
					}
					break;
				case FAILED:
				default:
					return null;
				}
				for (String key : items.keySet()) {
					Item i = items.get(key);
					Log.v(TAG,	String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
				}
				return null;
			}
		}

		private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

			@Override
			protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
				Log.d(TAG, "************* Update is processed ********");
				// Only the first response passed to execute is handled.
				PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
				SharedPreferences.Editor editor =getSharedPreferencesEditor();
				String userId = baseActivity.getCurrentUser();
				// A response for any user other than the current one is ignored: nothing is
				// written and the task returns false.
				if (purchaseUpdatesResponse.getUserId().equals(userId)) {
					Log.d(TAG, "************ PROCESSING REVOKED SKUS ************");
					// Each revoked SKU has its entitlement flag set to false and committed, before
					// the status is checked.
					for (String sku : purchaseUpdatesResponse.getRevokedSkus()) {
						Log.v(TAG, "Revoked Sku:" + sku);
						String key = getKey(sku);
						editor.putBoolean(key, false);
						editor.commit();
						Log.d(TAG, "************ SETTIND SKU " + sku + " ************");     
						Log.d(TAG, "************ SKU SET ************");   
					}
					Log.d(TAG, "************ CHECKING REQUEST STATUS ************");
					switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
					case SUCCESSFUL:
						Log.d(TAG, "************ SUCCESSFUL ************");
						// Consumable receipts change no flag but are still printed; entitled ones
						// are stored true and reported to the engine.
						for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							String sku = receipt.getSku();
							String key = getKey(sku);
							switch (receipt.getItemType()) {
							case CONSUMABLE: break;                 
							case ENTITLED:
								Log.d(TAG, "************ ENTITLED ************");
								editor.putBoolean(key, true);
								editor.commit();
								Log.d(TAG, "************ SETTING PURCHASE FOR SKU " + sku + " ************");
								TatEngineLib.ProductPurchased(sku);
								Log.d(TAG, "************ SUCCEDED ************"); 
							}
							printReceipt(receipt);
						}
						// The saved offset is where the next request starts: while isMore is true
						// each response saves its offset and asks for the next part, until a
						// response with isMore false ends the chain; PurchaseAsyncTask also
						// resumes from this value after a user switch.
						Offset newOffset = purchaseUpdatesResponse.getOffset();
						editor.putString(OFFSET, newOffset.toString());
						editor.commit();
// If there were more receipts, initiate another request
						if (purchaseUpdatesResponse.isMore()) {
							Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
							PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
						}
						return true;
					// A failed request keeps the previously saved offset.
					case FAILED:
						return false;
					default:
						return false;
					}
				}
				return false;
			}
		}
	}
    
    /**
     * Implemented in native code; init calls it once, after the storage folder has been checked or
     * created.
     */
    public native void SetEnv();
    
}
