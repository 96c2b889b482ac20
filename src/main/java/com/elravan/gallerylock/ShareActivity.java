/*
 * Shows an import screen for media shared in from other apps and imports it in the background.
 * handleIntent reads the incoming intent and, after a one-second delay, starts importSingle or
 * importMultiple. Either way the stream Uris go to an ImportTask, which resolves each one to a
 * file path and builds a MediaItem into the shared items list. It then passes that list to
 * Crypto.encryptFiles. Progress comes back through ImportListener and is posted to the UI thread;
 * at the end a result or an error dialog is shown, and cancelling the task stops it between items.
 */
package com.elravan.gallerylock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.UriPathResolver;
import com.elravan.gallerylock.tool.media.Crypto;
import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.view.CustomProgressBar;
import com.elravan.gallerylock.view.ShareProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareActivity extends BaseActivity {
	private LinearLayout prepareLayout;
	private ImageView cancelButton;
	private CustomProgressBar prepareProgress;

	private ShareProgress shareProgress;
	private TextView titleText, progressText, eventText;
	/**
	 * Cleared at the start of each import, filled by ImportTask on its worker thread, then handed
	 * as a whole to Crypto.encryptFiles.
	 */
	private ArrayList<MediaItem> items = new ArrayList<>();
	/**
	 * The import in flight; onBackPressed and onDestroy cancel it and drop the reference.
	 */
	private ImportTask importTask = null;
	/**
	 * Read once in initViews and copied into every MediaItem by buildItem; values of zero or less
	 * fall back to 1080x1920 there.
	 */
	private int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.activity_share);
        
		initViews();
        handleIntent();
    }

	@Override
	protected void initViews() {
		prepareLayout = find(R.id.layoutPrepare);
		cancelButton = find(R.id.cancelPrepare);
		prepareProgress = find(R.id.prepareProgress);

		shareProgress = find(R.id.shareProgress);
		titleText = find(R.id.title);
		progressText = find(R.id.progress);
		eventText = find(R.id.event);
		if (progressText != null) {
			progressText.setText(String.format(getString(R.string.shareImportProgress), 0));
		}
		screenWidth = DisplayUtils.getScreenWidth(this);
		screenHeight = DisplayUtils.getScreenHeight(this);

		prepareProgress.setProgress(100);
		prepareProgress.setProgress(0);
		shareProgress.setMaxProgress(100);
		shareProgress.setProgress(0);
		// eventText is made visible only by showResult, so this close action is offered once an
		// import has finished.
		eventText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// cancel(true) may interrupt the worker, and importAll also checks isCancelled before each
		// item. AsyncTask does not call onPostExecute for a cancelled task, so no result or error
		// dialog follows.
		if (importTask != null) {
			importTask.cancel(true);
			importTask = null;
		}
		super.onBackPressed();
	}

    @Override
	protected void onDestroy() {
		if (importTask != null) {
			importTask.cancel(true);
			importTask = null;
		}
		if (shareProgress != null) {
			shareProgress.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Chooses the import path from the intent's action and MIME type. The "self" extra closes the
	 * screen at once without importing anything.
	 */
	private void handleIntent() {
		final Intent intent = getIntent();
		if (intent == null) {
			finish(); 
			return;
		}
		if (intent.hasExtra("self")) {
			finish();
			return;
		}
		String action = intent.getAction();
		String type = intent.getType();
		
		// Only image/ and video types are accepted for a single share. Both branches wait 1000 ms
		// before importing. Any other action leaves the screen shown with nothing started.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/") || type.startsWith("video")) {
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						prepareLayout.setVisibility(View.GONE);
						shareProgress.setMaxProgress(100);
						shareProgress.setProgress(0);
						importSingle(intent);
					}
				}, 1000);
			} else {
				showError(R.string.unsupportedFormat);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					prepareLayout.setVisibility(View.VISIBLE);
					shareProgress.setMaxProgress(100);
					shareProgress.setProgress(0);
					importMultiple(intent);
				}
			}, 1000);
		}
	}
	
	/**
	 * EXTRA_STREAM is wrapped in a one-element list so the single and multiple cases share
	 * ImportTask; the max progress is therefore 1 (0 without the extra).
	 */
	void importSingle(Intent intent) {
		items.clear();
		// A missing extra gives a null Uri, which is left out, so the empty list imports nothing.
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		ArrayList<Uri> multipleUri = new ArrayList<>();
		if (uri != null) {
			multipleUri.add(uri);
		}
		shareProgress.setMaxProgress(multipleUri.size());
		// onProgress is ignored for a single item; only onItemDone moves the bar and the text. For
		// example, when item 0 is reported, the bar is set to 1 of 1 and the text to 1.
		importTask = new ImportTask(multipleUri, new ImportListener() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onItemDone(final int index) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (shareProgress != null) {
							shareProgress.setProgress(index + 1);
						}
						if (progressText != null) {
							progressText.setText(String.format(getString(R.string.shareImportProgress), index + 1));
						}
					}
				});
			}
		});
		// A new single-thread executor per import keeps this task off the shared AsyncTask pool;
		// it is shut down once the task has run.
		final ExecutorService exec = Executors.newSingleThreadExecutor();
		importTask.executeOnExecutor(exec);
		exec.shutdown();
	}
	
	/**
	 * Drives two bars from one task. prepareProgress counts resolved paths through onProgress, and
	 * shareProgress counts items reported through onItemDone. With 4 Uris both maxima are 4, and
	 * resolving the third path sets prepareProgress to 3.
	 */
	void importMultiple(Intent intent) {
		items.clear();
		// A missing extra or an empty list imports nothing, and a zero max would break the bar.
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uris == null || uris.isEmpty()) {
			showError(R.string.unsupportedFormat);
			return;
		}
		prepareProgress.setMax(uris.size());
		shareProgress.setMaxProgress(uris.size());
		importTask = new ImportTask(uris, new ImportListener() {
			@Override
			public void onProgress(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (prepareProgress != null) {
							prepareProgress.setProgress(progress);
						}
					}
				});
			}

			@Override
			public void onItemDone(final int index) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (shareProgress != null) {
							shareProgress.setProgress(index + 1);
						}
						if (progressText != null) {
							progressText.setText(String.format(getString(R.string.shareImportProgress), index + 1));
						}
					}
				});
			}
		});
		final ExecutorService exec = Executors.newSingleThreadExecutor();
		importTask.executeOnExecutor(exec);
		exec.shutdown();
	}
	
	/**
	 * The dialog's only button closes the activity. It is used for an unsupported type, an empty
	 * list and an import that yields null.
	 */
	private void showError(int tipId) {
		new AlertDialog.Builder(this)
		.setMessage(tipId)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareActivity.this.finish();
			}
		}).create().show();
	}

	/**
	 * A background import over a fixed list of Uris. It reports to the listener from its worker
	 * thread, so each callback must post its UI changes itself, as the listeners above do with
	 * runOnUiThread.
	 */
	public class ImportTask extends AsyncTask<String, Integer, String> {
        private ArrayList<Uri> uris = null;
        private ImportListener listener = null;

        public ImportTask(ArrayList<Uri> uris, ImportListener listener) {
            this.uris = uris;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
        protected String doInBackground(String... params) {
			// executeOnExecutor is called without arguments, so params is empty; importAll does
			// not use it.
			return importAll(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result (nothing imported) shows unsupportedFormat instead of "imported".
            if (s == null) {
                showError(R.string.unsupportedFormat);
                return;
            }
            showResult(s);
        }

        /**
         * Returns null when the task is cancelled, the list is null or empty, or a Uri gives no
         * path. Otherwise it returns "ok" after handing the gathered items to Crypto.encryptFiles.
         */
        protected String importAll(String... params) {
            if (isCancelled()) {
				return null;
			}
            if (uris == null || uris.size() == 0) {
                return null;
            }
            for (int i = 0; i < uris.size(); i++) {
                if (isCancelled()) {
					return null;
				}
                String path = UriPathResolver.getPathFromUri(ShareActivity.this, uris.get(i));
                // One unresolved Uri ends the whole import with null, so items gathered before it
                // are not passed on for encryption.
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
				try {
					MediaItem item = buildItem(path);
					items.add(item);
					if (listener != null) {
						listener.onProgress(i + 1);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
            }
            // The task and the listener go along with the items; nothing in this class calls
            // onItemDone itself. "ok" is returned no matter what encryptFiles does.
            Crypto.encryptFiles(ShareActivity.this, items, "main", ImportTask.this, listener);
            return "ok";
        }

        /**
         * Switches the screen to its finished state and reveals the close button. Each view is
         * checked for null before use.
         */
        protected void showResult(String content) {
            super.onPostExecute(content);
            if (progressText != null) {
            	progressText.setText(R.string.shareImportResult);
            }
            if (titleText != null) {
            	titleText.setText(R.string.shareImported);
            }
            if (eventText != null) {
            	eventText.setVisibility(View.VISIBLE);
            }
        }
    }
	
	/**
	 * Builds an item with the screen size as its dimensions and sets the video and GIF flags from
	 * the path's lowercased ending. For example, "/d/Clip.MP4" becomes "/d/clip.mp4" and is
	 * flagged as video; "a.GIF" is flagged as a GIF.
	 */
	private MediaItem buildItem(String path) throws NullPointerException {
		MediaItem item = new MediaItem();

		// id is set to -1 while width and height are filled from the screen size.
		item.id = -1;

		item.path = path;
		item.name = new File(path).getName();
		item.width = screenWidth <= 0 ? 1080 : screenWidth;
		item.height = screenHeight <= 0 ? 1920 : screenHeight;

		// Lowercasing here affects only the checks below; item.path and item.name keep their
		// original case.
		String fileName = path.toLowerCase();
		if (fileName.endsWith(".aac")
				|| fileName.endsWith(".3gp")
				|| fileName.endsWith(".mp4")
				|| fileName.endsWith(".rmvb")
				|| fileName.endsWith(".avi")
				|| fileName.endsWith(".wmv")
				|| fileName.endsWith("flv")) {
			item.isGif = false;
			item.isVideo = true;
		} else if (fileName.endsWith(".gif")) {
			item.isGif = true;
			item.isVideo = false;
		} else {
			item.isGif = false;
			item.isVideo = false;
		}

		return item;
	}

	/**
	 * onProgress receives a one-based count of items built so far, and onItemDone receives a
	 * zero-based index; the screens add 1 to that index before showing it.
	 */
	public interface ImportListener {
		void onProgress(int count);
		void onItemDone(int index);
	}
}
