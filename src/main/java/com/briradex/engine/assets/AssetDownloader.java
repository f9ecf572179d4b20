/*
 * Fetches remote files for cache items, writes them to device storage, and marks each item as
 * finished downloading or as missing on the web. load picks between a profile picture request to
 * the Facebook Graph API, sized by the item's cacheable type, and a plain GET. The plain GET's URL
 * comes either from the asset host plus the item's directory and file name, or from an
 * object-storage prefix held by the asset cacher. Responses arrive asynchronously through libGDX
 * Net listeners, which buffer the whole body in memory and write it to external or local storage
 * as the cacher chooses. getHttpAssetLink fetches that object-storage prefix, so object-storage
 * URLs use whatever prefix the cacher holds when each request is built.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.ProfPicImageLarge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AssetDownloader {

	/**
	 * Gives access to the asset cacher, action resolver, alert and language managers;
	 * onAssetLinkReceived replaces it with the engine passed there.
	 */
	EngineController engine;

	/**
	 * Counts calls to downloadFileWithoutAuth2 and is never reset; URL and header logging happens
	 * only while it is below 500.
	 */
	int headerLogCtr;
	boolean headerLogged;

	public AssetDownloader(EngineController engine){
		this.engine = engine;

	}


	/**
	 * Nothing is returned; completion shows up later as flags on the item, set by the listener or
	 * thread that finishes the request.
	 */
	public void load(CacheItem item){
		
		if (item.isOnFacebook) {
			loadFromFacebook4(item);
		} else {
			downloadFileWithoutAuth2(item);
		}
	}
	

	/**
	 * The id is the file name without ".png", ".nqpng" and "fb/", so "fb/12345.png" gives "12345";
	 * the bytes are requested from the action resolver on a new thread, with the item passed
	 * along.
	 */
	public void loadFromFacebook3(final CacheItem item) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String id = item.fileName.replace(".png", "").replace(".nqpng", "").replace("fb/","");
				SmartLog.log("AssetDownloader loadFromFacebook() id: "+id, SmartLog.LogFocus.NET_INTENTS);

				engine.actionResolver.getFacebookPicBytes(id, item);
			}
		}).start();




	}


	public void loadFromFacebook4(final CacheItem item) {

		 // Also drops "_Lg", so "fb/12345_Lg.png" and "fb/12345.png" both request id "12345".
		 String id = item.fileName.replace(".png", "").replace(".nqpng", "").replace("fb/","").replace("_Lg","");
		String file2 = "https://graph.facebook.com/"+id+"/picture?width=160&height=160";
		
		// Large profile images ask for a 450 pixel square instead of 160.
		if(item.cacheable instanceof ProfPicImageLarge){
			  file2 = "https://graph.facebook.com/"+id+"/picture?width=450&height=450";
		}
		
		
		 final String file3 = file2;
	     
	     	Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);

	        httpGet.setUrl(file3);

	        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {



	            public void handleHttpResponse(Net.HttpResponse response) {

	                int status = response.getStatus().getStatusCode();
	                // A non-2xx status marks the item missing and returns without setting
	                // finishedDownLoading.
	                if (status < 200 || status >= 300) {
	                    SmartLog.log("AssetDownloader image request status: " + status);
	                    item.setExistsOnWeb(false);
	                    return;
	                }

	                InputStream int_input = response.getResultAsStream();

	                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	                int nRead = 0;
	                byte[] data = new byte[1024];

	                try {

	                    // Reads 1 KB at a time until end of stream, keeping the full body in
	                    // memory before any write.
	                    while ((nRead = int_input.read(data)) != -1) {
	                        buffer.write(data, 0, nRead);
	                    }

	                    buffer.close();
	                    int_input.close();

	                    byte[] response2 = buffer.toByteArray();


	                    // writeBytes with append false replaces any file already at savePath.
	                    if (engine.assetCacher.usingExternalStorage()) {
	        				FileHandle handle = Gdx.files.external(item.savePath);
	        				SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
	        				handle.writeBytes(response2, false);

	        			} else {
	        				FileHandle handle = Gdx.files.local(item.savePath);
	        				SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
	        				handle.writeBytes(response2, false);
	        			}

	                    // Only reached after a successful write; the IOException path marks the
	                    // item missing instead.
	                    item.finishedDownLoading = true;

	                } catch (IOException e) {
	                        e.printStackTrace();
	                        engine.actionResolver.trackEvent("error","image download error",e.toString());
	                        item.setExistsOnWeb(false);
	                        e.printStackTrace();

	                }
	            }


	            // Transport failures mark the item missing; cancelled below does nothing, so a
	            // cancelled request leaves both flags unchanged.
	            public void failed(Throwable t) {
	                //called if httprequest failed
	            	SmartLog.log(t.getMessage());
	                t.printStackTrace();
	                item.setExistsOnWeb(false);
	            }


				@Override
				public void cancelled() {

				}
	        });

	}
	
	
	/**
	 * If savePath lacks requiredPath the bytes are dropped but the item still counts as finished;
	 * otherwise the write runs on a new thread.
	 */
	public void writeFromBytes(final byte[] response, final String requiredPath, final CacheItem item){
		
		if(!item.savePath.contains(requiredPath)){
			item.finishedDownLoading = true;
			return;
		}

		try {
            new Thread(new Runnable() {

				@Override
				public void run() {
					 try {

	                     if (engine.assetCacher.usingExternalStorage()) {
	                    	FileHandle handle = Gdx.files.external(item.savePath);
	 						SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
	 						handle.writeBytes(response, false);

	 					} else {
	 						FileHandle handle = Gdx.files.local(item.savePath);
	 						SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
	 						handle.writeBytes(response, false);
	 					}

	                	item.finishedDownLoading = true;



	                 } catch (Exception e) {
	                 	item.finishedDownLoading = true;
	                     engine.actionResolver.trackEvent("error","threaded write facebook image from bytes",e.toString());
	                     e.printStackTrace();
	                 }
	                 // Runs after both the success and the exception path, so the item always ends
	                 // finished once the thread completes.
	                 item.finishedDownLoading = true;
				}
			}).start();

           

        } catch (Exception e) {
        	// Covers failures while creating or starting the thread, not errors inside it.
        	item.finishedDownLoading = true;
            engine.actionResolver.trackEvent("error","genaeral write facebook image from bytes",e.toString());
            e.printStackTrace();
        }
		
	}

	private void downloadFileWithoutAuth2(final CacheItem item) {

	     // Objects in object storage use the cacher's prefix plus the file name, with no
	     // directory.
	     String file2 = assetHost()+item.directory+item.fileName;

	     if(item.getUsesObjectStorage()){
	    	 file2 = engine.assetCacher.assetLinkPrefix + item.fileName;
	     }

	     // True for the first 500 calls only, e.g. the 501st call sees headerLogCtr equal to 500
	     // and logs nothing.
	     boolean logHeader = (headerLogCtr<500) ? true : false;
	     headerLogCtr++;

	     final String file3 = file2;

	     if(logHeader){
	    	SmartLog.log("Http asset url: " + file3);
	     }

	     	Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);

	        httpGet.setUrl(file3);

	        // On desktop only, a browser-like User-Agent header is sent.
	        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
	        	String headerKey = "User-Agent";
	        	 String headerVal = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB";
	        	httpGet.setHeader(headerKey, headerVal);
	        }

	        // Final copy so the anonymous listener can read the flag.
	        final boolean logHeader2 = logHeader;

	        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {


	            public void handleHttpResponse(Net.HttpResponse response) {

	            	if(logHeader2){
	            		SmartLog.log("http net response to file request " + item.fileName);
	            		SmartLog.log("RESPONSE HEADER: " + response.getHeaders().toString());
	            	}

	                // The status is read here but the body is still read in full before it is
	                // checked.
	                int status = response.getStatus().getStatusCode();

	                InputStream int_input = response.getResultAsStream();

	                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	                int nRead = 0;
	                byte[] data = new byte[1024];

	                try {

	                    while ((nRead = int_input.read(data)) != -1) {
	                        buffer.write(data, 0, nRead);
	                    }

	                    buffer.close();
	                    int_input.close();

	                    byte[] response2 = buffer.toByteArray();

	          		  SmartLog.log("AssetDownloader response BYTE size: " + response2.length );

	          		  boolean saveFile = true;

	          		  // A failed status, or a tiny response for an image, means the file isn't available
	          		  if( status < 200 || status >= 300 || response2.length < 200 && item.cacheable.isImage){
	          			  saveFile = false;
	          			  // A missing large profile picture also closes the image focus fragment
	          			  // and shows a localized alert.
	          			  if(item.cacheable instanceof ProfPicImageLarge){

	          				engine.game.closeFragment(EngineController.FragmentStateType.IMAGE_FOCUS);
	  						engine.alertManager.alert(engine.languageManager.getLang("ALERT_BIG_PIC_UNAVAILABLE"));

	  					}
	          			  item.setExistsOnWeb(false);
	          		  }



	          		if(saveFile){


	          			  if (engine.assetCacher.usingExternalStorage()) {
	              			FileHandle handle = Gdx.files.external(item.savePath);
	              			SmartLog.log("AssetDownloader Saving file to: " + item.savePath);
	              			handle.writeBytes(response2, false);

	              		} else {
	              			FileHandle handle = Gdx.files.local(item.savePath);
	              			SmartLog.log("AssetDownloader Saving file to: " + item.savePath);
	              			handle.writeBytes(response2, false);
	              		}

	          		}




	                	// Set even when saveFile is false, so a rejected file ends both finished
	                	// and missing on the web.
	                	item.finishedDownLoading = true;



	                 } catch (IOException e) {
	                         e.printStackTrace();
	                         engine.actionResolver.trackEvent("error","image download error",e.toString());
	                         item.setExistsOnWeb(false);
	                         e.printStackTrace();

	                 }
	            }


	            public void failed(Throwable t) {
	                //called if httprequest failed
	            	SmartLog.log(t.getMessage());
	                t.printStackTrace();
	                item.setExistsOnWeb(false);
	            }


				@Override
				public void cancelled() {

				}
	        });

	}

	/**
	 * Reads a text file at a fixed path under the asset host and hands its contents to
	 * onAssetLinkReceived, whatever the status code.
	 */
	public void getHttpAssetLink(final EngineController engine){

     	SmartLog.logMethod();
     	final String file3 = assetHost()+"filePath/objStor.txt";

     	Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);

        httpGet.setUrl(file3);

        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
        }

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {


            public void handleHttpResponse(Net.HttpResponse response) {

            			SmartLog.log("RESPONSE checkAssetLink HEADER: " + response.getHeaders().toString());
                InputStream int_input = response.getResultAsStream();
              BufferedReader reader = new BufferedReader(new InputStreamReader(int_input,
                Charset.forName("UTF-8")));

                try {
              StringBuilder sb = new StringBuilder();
              String line;
              // readLine drops line breaks, so a body "prefix/\n" becomes "prefix/".
              while ((line = reader.readLine()) != null) {
                sb.append(line);
              }

              String contents = sb.toString();

              SmartLog.log("checkAssetLink contents: |"+ contents + "|");

              // Any exception here is logged and the cacher keeps its previous prefix.
              onAssetLinkReceived(engine, contents);

              int_input.close();
              } catch (Exception e) {
                    e.printStackTrace();

                   SmartLog.logError(e);

                }
            }


            public void failed(Throwable t) {
                //called if httprequest failed
            	SmartLog.log(t.getMessage());
                t.printStackTrace();
            }


			@Override
			public void cancelled() {

			}
        });

	}

	/** The static asset host; the setting drarora.assets.url may point it at another host. */
	static String assetHost() {
		// The system property is read on every call, so setting it later changes the URLs built
		// afterwards.
		return System.getProperty("drarora.assets.url", "https://static.assets-host.example/game-open/");
	}

	/**
	 * A null body is ignored and an empty one is only logged; any other text becomes the cacher's
	 * new link prefix as received, with no trimming.
	 */
	private void onAssetLinkReceived(EngineController engine, String contents){


		this.engine = engine;

		if(contents!=null){
			if(contents.length()<1){
				SmartLog.log( "ERROR-EXCEPTION. AssetDownloader received blank link prefix");
			}else{
				engine.assetCacher.updateAssetLinkPrefix(contents);
			}
		}


	}

}
