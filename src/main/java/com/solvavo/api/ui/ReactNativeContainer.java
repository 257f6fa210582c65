/*
 * Hosts a React Native app inside the view tree. start builds a ReactInstanceManager that loads
 * the bundle from an asset folder named after appId, adds the stock packages plus any extra
 * packages named in the module list, registers a lifecycle listener, shows a loading dialog and
 * starts the app. The dialog closes once the view attaches to the React instance. The inner
 * LifecycleListener passes resume, pause and activity results to the manager, and cleanup destroys
 * the manager, unmounts the app, closes the dialog and unregisters the listener. setAppId and
 * setNativeModules take effect only when called before start.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;

import app.layout.AppConfig;
import app.layout.TimeRange;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ReactNativeContainer extends ReactRootView implements ItemWidget, TimeRange{

  private String appId;

  ReactInstanceManager reactInstanceManager;

  /**
   * Fully qualified class names of extra ReactPackage classes, taken as-is from the table's list.
   */
  private Vector<String> nativeModules;

  /**
   * Package-private so ShowLoaderRunnable can show it later; it is null once dismissed.
   */
  LoadingDialog loadingDialog;
  private static String BUNDLE_NAME = "index.android.bundle";
  private static String TAG = "KonyReactNativeContainer";

  /**
   * A single instance per container, so cleanup can unregister the same object that start
   * registered.
   */
  private LifecycleListener lifecycleListener = new LifecycleListener();

  public ReactNativeContainer(Context context) {
    super(context);
  }

  public final void setAppId(String appId) {
    this.appId = appId;
  }

  public final void setNativeModules(LuaTable nativeModulesTable) {
    // A null table leaves the current list unchanged.
    if (nativeModulesTable != null) {
      nativeModules = nativeModulesTable.list;
    }
  }

  public final void start() {
    // Logs and returns without building anything when no app id is set.
    if (appId == null) {
      KonyApplication.getLogger().log(2, TAG, "reactNativeAppID is null");
      return;
    }

    // With no current activity, start does nothing.
    if (KonyMain.getActivityContext() != null) {
      // E.g. appId "demo" loads the asset demo/index.android.bundle.
      String bundleName = appId + "/" + BUNDLE_NAME;
      ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder()
          .setApplication(KonyMain.getActContext().getApplication())
          .setCurrentActivity(KonyMain.getActivityContext())
          .setBundleAssetName(bundleName)
          .setJSMainModulePath("index")
          .addPackage(new MainReactPackage())
          .addPackage(new KonyReactNativePackage())
          .setInitialLifecycleState(LifecycleState.RESUMED);

      if (nativeModules != null) {
        addNativeModules(reactInstanceManagerBuilder);
      }
      reactInstanceManager = reactInstanceManagerBuilder.build();

      ActivityLifeCycleDispatcher.addActivityLifeCycleListener(lifecycleListener);
      loadingDialog = LoadingDialog.create();
      loadingDialog.setMessage("");
      // If the activity has no content view yet, showing is put off to a posted runnable that runs
      // after this view is attached.
      if (KonyMain.getActivityContext().getContentView() != null) {
        loadingDialog.show();
      } else {
        this.post(new ShowLoaderRunnable(this));
      }

      // appId has to match the name passed to
      // AppRegistry.registerComponent() in index.js
      startReactApplication(reactInstanceManager, appId, null);
    }
  }

  @Override
  public final void onAttachedToReactInstance() {
    super.onAttachedToReactInstance();
    KonyApplication.getLogger().log(0, TAG, "onAttachedToReactInstance is called");
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;

    }
  }

  private void addNativeModules(ReactInstanceManagerBuilder builder) {
    if (nativeModules != null) {
      // Each name is loaded by reflection and needs a public no-argument constructor; for the four
      // caught errors the entry is logged and skipped, so the remaining names still load.
      for (String nativeModuleClassName:nativeModules) {
        try {
          KonyApplication.getLogger().log(0, TAG, "nativeModulePackage class name = " + nativeModuleClassName);
          Class nativeModulePackage = Class.forName(nativeModuleClassName);
          ReactPackage nativeModuleInstance = (ReactPackage) nativeModulePackage.newInstance();
          builder.addPackage(nativeModuleInstance);
        } catch (ClassNotFoundException e) {
          KonyApplication.getLogger().log(2, TAG, "ClassNotFoundException for "+e.getMessage()+" ,check are you passing fully " +
              "qualified class name ? ");
        } catch (InstantiationException e) {
          KonyApplication.getLogger().log(2, TAG, e.getMessage());
        } catch (IllegalAccessException e) {
          KonyApplication.getLogger().log(2, TAG, e.getMessage());
        } catch (ClassCastException e) {
          KonyApplication.getLogger().log(2, TAG, e.getMessage());
        }
      }
    }
  }

  @Override
  public final long getStartTime() {
    return AppConfig.getLong("BrowserWidth");
  }

  @Override
  public final long getEndTime() {
    return AppConfig.getLong("BrowserHeight");
  }

  public final void cleanup() {
    if (reactInstanceManager != null) {
      // The host is told to destroy before the app is unmounted and the manager destroyed; the
      // null checks let cleanup run even if start never built a manager.
      reactInstanceManager.onHostDestroy(KonyMain.getActivityContext());
    }
    this.unmountReactApplication();
    if (reactInstanceManager != null) {
      reactInstanceManager.destroy();
      reactInstanceManager = null;
    }
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    // Runs even if start never registered the listener.
    ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(lifecycleListener);
  }



  @Override
  public final String getViewTypeName() {
    return "KonyReactNativeContainer";
  }

  /**
   * Keeps the outer container and checks its manager on each event, so events that arrive before
   * start or after cleanup are ignored.
   */
  public final class LifecycleListener extends KonyActivityLifeCycleListener {

    private ReactNativeContainer container;
    public LifecycleListener() {
      container = ReactNativeContainer.this;
    }

    @Override
    public final void onResume() {
      if (container.reactInstanceManager != null) {
        container.reactInstanceManager.onHostResume(KonyMain.getActivityContext());
      }
    }

    @Override
    public final void onPause() {
      if (container.reactInstanceManager != null) {
        container.reactInstanceManager.onHostPause(KonyMain.getActivityContext());
      }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent i) {
      if (container.reactInstanceManager != null) {
        container.reactInstanceManager.onActivityResult(KonyMain.getActivityContext(), requestCode, resultCode, i);
      }
    }
  }
}
