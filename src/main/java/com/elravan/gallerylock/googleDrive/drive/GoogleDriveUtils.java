/*
 * Static helpers that wrap asynchronous Google Drive API calls: listing a folder's children as a
 * title-keyed map or as a list, creating a folder under the Drive root or under a given folder,
 * and uploading a vault item's encrypted file into a folder. Each method returns at once and
 * reports later from inside a Drive result callback through one of the nested callback interfaces.
 * Every caller-supplied callback is optional and is skipped when null. Folder creation reports a
 * null id on failure, and uploads report false on failure.
 */
package com.elravan.gallerylock.googleDrive.drive;

import android.content.Context;
import android.util.Log;

import com.elravan.gallerylock.model.VaultItem;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoogleDriveUtils {

	/**
	 * Maps each child's title to its metadata. When two children share a title, the one later in
	 * the buffer overwrites the earlier, so two files named a.jpg yield a single map entry.
	 */
	public static void listFilesAsMap(final GoogleApiClient client, DriveId folderId, final MetadataMapCallback callback) {

		// Created per call and filled only inside the result callback, so nothing is visible to
		// the caller until onFilesMapped fires.
		final Map<String, Metadata> metadataMap = new HashMap<String, Metadata>();

		folderId.asDriveFolder().listChildren(client).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				MetadataBuffer metadataBuffer = result.getMetadataBuffer();

				for (int i = 0; i < metadataBuffer.getCount(); i++) {
					Metadata metadata = metadataBuffer.get(i);
					metadataMap.put(metadata.getTitle(), metadata);
				}

				if (callback != null) {
					callback.onFilesMapped(metadataMap);
				}
			}
		});
	}

	/**
	 * Same listing as listFilesAsMap, but every child is kept in buffer order, including children
	 * with duplicate titles.
	 */
	public static void listFilesAsList(final GoogleApiClient client, DriveId folderId, final MetadataListCallback callback) {

		final ArrayList<Metadata> files = new ArrayList<Metadata>();

		folderId.asDriveFolder().listChildren(client).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				MetadataBuffer metadataBuffer = result.getMetadataBuffer();
				for (int i = 0; i < metadataBuffer.getCount(); i++) {
					files.add(metadataBuffer.get(i));
				}

				if (callback != null) {
					callback.onFilesListed(files);
				}
			}
		});
	}

	/**
	 * Creates the folder directly under the Drive root with a fixed description and marked as
	 * viewed. On failure the callback receives null instead of an id, so callers must null-check
	 * the DriveId.
	 */
	public static void createDriveFolder(final GoogleApiClient client, String folderName, final FolderCallback callback) {
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName)
				.setDescription("TEST").setViewed(true).build();

		Drive.DriveApi.getRootFolder(client).createFolder(client, changeSet).setResultCallback(
				new ResultCallback<DriveFolder.DriveFolderResult>() {
					@Override
					public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
						if (!driveFolderResult.getStatus().isSuccess()) {
							Log.e("GoogleDrive", "Problem while trying to create a folder");
							if (callback != null) {
								callback.onFolderReady(null);
							}
							return;
						}
						Log.e("GoogleDrive", "createFolder id=" + driveFolderResult.getDriveFolder().getDriveId());

						if (callback != null) {
							callback.onFolderReady(driveFolderResult.getDriveFolder().getDriveId());
						}
					}
				});
	}

	/**
	 * Works in two asynchronous stages: first it requests empty DriveContents, then it copies the
	 * local file into them and creates the Drive file in folderId. The callback gets false on
	 * either stage's failure or on any exception while copying. It gets true only once the Drive
	 * file has been created.
	 */
	public static void uploadFile(final GoogleApiClient client, final DriveId folderId, final VaultItem item,
																final BooleanCallback callback) {
		Drive.DriveApi.newDriveContents(client)
				.setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

					@Override
					public void onResult(DriveApi.DriveContentsResult result) {
						// If the operation was not successful, we cannot do anything
						// and must fail.
						if (!result.getStatus().isSuccess()) {
							Log.e("======", "Error while trying to create new file contents");

							if (callback != null) {
								callback.onComplete(false);
							}

							return;
						}
						try {
							// The bytes come from item.encryptPath, while the title and
							// description come from item.path. The Drive file is therefore named
							// after the original file but holds the encrypted data.
							DriveContents driveContents = result.getDriveContents();

							// write content to DriveContents
							InputStream in = new FileInputStream(item.encryptPath);
							OutputStream out = driveContents.getOutputStream();

							// Copies in 2048-byte chunks and writes only the count bytes actually
							// read each time. A 5000-byte file is written as 2048, 2048 and then
							// 904 bytes, and read returning -1 ends the loop.
							byte[] buffer = new byte[2048];
							int count;
							while ((count = in.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}

							in.close();
							out.close();

							// create the initial metadata - MIME type and title.
							MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(new File(item.path).getName())
									.setDescription(item.path).
											setMimeType("image/*").setStarred(true).build();

							// create a file in selected folder
							folderId.asDriveFolder().createFile(client, metadataChangeSet, driveContents).setResultCallback(
									new ResultCallback<DriveFolder.DriveFileResult>() {
										@Override
										public void onResult(DriveFolder.DriveFileResult driveFileResult) {
											Log.e("==========", " createFile result=" + driveFileResult.getStatus().isSuccess());
											// Only this nested result decides success. The outer
											// callback returns without calling back once
											// createFile has been issued.
											if (!driveFileResult.getStatus().isSuccess()) {

												if (callback != null) {
													callback.onComplete(false);
												}

											} else {
												if (callback != null) {
													callback.onComplete(true);
												}
											}
										}
									});
						} catch (Exception e) {
							// Covers a missing file at item.encryptPath or an I/O error during
							// copying. A failure of createFile itself is reported in the nested
							// callback instead.
							if (callback != null) {
								callback.onComplete(false);
							}
						}

					}
				});
	}

	/**
	 * Makes a fresh attempt with the same arguments. It holds no attempt count or delay, so the
	 * caller decides when and how often to call it.
	 */
	public static void retryUploadFile(final GoogleApiClient client, final DriveId folderId, final VaultItem item,
																		 final BooleanCallback callback) {
		GoogleDriveUtils.uploadFile(client, folderId, item, callback);
	}

	/**
	 * Creates folderName inside folderId rather than at the Drive root, setting only the title.
	 * Failure and success are reported like createDriveFolder.
	 */
	public static void createSubFolder(final Context context, final GoogleApiClient client, final DriveId folderId,
																		 final String folderName, final FolderCallback callback) {
		folderId.asDriveFolder().createFolder(
				client, new MetadataChangeSet.Builder().setTitle(folderName).build()).setResultCallback(
				new ResultCallback<DriveFolder.DriveFolderResult>() {
					@Override
					public void onResult(DriveFolder.DriveFolderResult result) {
						if (!result.getStatus().isSuccess()) {
							Log.e("GoogleDrive", "Problem while trying to create a folder");

							if (callback != null) {
								callback.onFolderReady(null);
							}

						} else {
							if (callback != null) {
								callback.onFolderReady(result.getDriveFolder().getDriveId());
							}
						}
					}
				});
	}

	public interface MetadataMapCallback {
		void onFilesMapped(Map<String, Metadata> files);
	}

	public interface MetadataListCallback {
		void onFilesListed(ArrayList<Metadata> files);
	}

	/**
	 * Receives the new folder's DriveId, or null when creation failed.
	 */
	public interface FolderCallback {
		void onFolderReady(DriveId driveId);
	}

	/**
	 * Receives true only when the uploaded Drive file was created.
	 */
	public interface BooleanCallback {
		void onComplete(boolean result);
	}

}
