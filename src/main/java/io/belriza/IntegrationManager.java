/*
 * Hooks optional third-party ad and analytics libraries, found only by reflection at runtime, so
 * that their impression and revenue events become AdImpression objects passed to the shared
 * BaseBelriZaSdk. Each integrate method is guarded by its own AtomicBoolean, so it runs at most
 * once per manager even when it fails. Event callbacks are made with dynamic proxies built by
 * createProxy, and for Unity also with a generated subclass and swapped static singletons. The
 * AppLovin MAX integration is the only one that stores an undo step, which close() runs once.
 */
package io.belriza;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;

import io.belriza.future.ResolvedFuture;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.android.AndroidClassLoadingStrategy;
import net.bytebuddy.description.modifier.ModifierContributor;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.matcher.ElementMatchers;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IntegrationManager implements AutoCloseable {

	private final Logger logger;
	/**
	 * Each flag is flipped by getAndSet(true) before any work, so a second call returns at once
	 * whether the first call succeeded or not.
	 */
	private final AtomicBoolean privonorStarted;
	private final AtomicBoolean firebaseStarted;
	private final AtomicBoolean ironSourceStarted;
	private final AtomicBoolean adColonyStarted;
	private final AtomicBoolean appLovinStarted;
	private final AtomicBoolean chartboostStarted;
	private final AtomicBoolean unityStarted;
	/**
	 * Set only by integrateAppLovinMax after it subscribes, and cleared by close(); it stays null
	 * when no integration needs undoing.
	 */
	private Runnable teardownAction;
	/**
	 * Receives every converted impression and supplies the context and the logger.
	 */
	private final BaseBelriZaSdk sdk;

	/**
	 * One proxied method's body: it receives the call arguments, never null and empty for no-arg
	 * calls, and returns the value the proxy hands back.
	 */
	private interface CallHandler {
		Object invoke2(Object[] arg) throws InterruptedException;
	}

	// adds handlers for the methods of Object, delegating them to the given instance
	private Map withBaseHandlers(Object instance, Map handlers) {
		try {
			// Copied because callers pass Collections.singletonMap, which cannot be written to; on
			// any failure the catch below returns the caller's map without the Object handlers.
			final Map r = new HashMap(handlers);
			final Method hashCode = Object.class.getMethod("hashCode");
			final Method equals = Object.class.getMethod("equals", Object.class);
			final Method toString = Object.class.getMethod("toString");
			final Method notify = Object.class.getMethod("notify");
			final Method notifyAll = Object.class.getMethod("notifyAll");
			final Method wait = Object.class.getMethod("wait");
			final Method waitLong = Object.class.getMethod("wait", long.class);
			final Method wait2 = Object.class.getMethod("wait", long.class, int.class);
			r.put(hashCode, (CallHandler) (arg) -> instance.hashCode());
			r.put(equals, (CallHandler) (arg) -> instance.equals(arg[0]));
			// The prefix lets a proxy's toString be told apart from the plain Object behind it.
			r.put(toString, (CallHandler) (arg) -> "proxied " + instance);
			r.put(notify, (CallHandler) (arg) -> {
				//noinspection SynchronizationOnLocalVariableOrMethodParameter
				synchronized (instance) {
					instance.notify();
					return null;
				}
			});
			r.put(notifyAll, (CallHandler) (arg) -> {
				//noinspection SynchronizationOnLocalVariableOrMethodParameter
				synchronized (instance) {
					instance.notifyAll();
					return null;
				}
			});
			r.put(wait, (CallHandler) (arg) -> {
				//noinspection SynchronizationOnLocalVariableOrMethodParameter
				synchronized (instance) {
					instance.wait();
					return null;
				}
			});
			r.put(waitLong, (CallHandler) (arg) -> {
				//noinspection SynchronizationOnLocalVariableOrMethodParameter
				synchronized (instance) {
					instance.wait((long) arg[0]);
					return null;
				}
			});
			r.put(wait2, (CallHandler) (arg) -> {
				//noinspection SynchronizationOnLocalVariableOrMethodParameter
				synchronized (instance) {
					instance.wait((long) arg[0], (int) arg[1]);
					return null;
				}
			});
			return r;
		} catch (Throwable err) {
			logger.error("Failed to setup base handlers", err);
			return handlers;
		}
	}

	/**
	 * Dispatches each call on the proxy by exact Method lookup in handlers, then falls back to the
	 * backing object, then logs and returns null.
	 */
	private Object createProxy(Class iface, Object backing, Map handlers) {
		final Map<Method, CallHandler> allHandlers;
		// With no backing object, a fresh Object supplies hashCode, equals and toString, so that
		// collections and logging work on the proxy. With a backing object those calls fall
		// through to it instead.
		if(backing == null) {
			allHandlers = withBaseHandlers(new Object(), handlers);
		} else {
			allHandlers = handlers;
		}

		return Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface}, (obj, method, args) -> {
			final CallHandler h = allHandlers.get(method);
			if(h != null) {
				// Proxy passes null args for no-arg methods, and handlers always index into an
				// array, so null becomes an empty one.
				return h.invoke2(args == null ? new Object[0] : args);
			} else if(backing != null) {
				// Reflection needs the no-arg invoke form when Proxy supplied no argument array.
				if(args != null) {
					return method.invoke(backing, args);
				} else {
					return method.invoke(backing);
				}
			} else {
				// Reached only for a backing-less proxy when a method has no handler; the
				// declaring class, name and return type are logged to show which interface method
				// went unhandled.
				logger.error("Failed to handle call to proxied method", new LoggerFields()
						.with("declaringClass", method.getDeclaringClass().getName())
						.with("methodName", method.getName())
						.with("returnType", method.getReturnType().getName()));
				return null;
			}
		});
	}

	/**
	 * Proxy with no backing object that answers only the one method plus the Object methods.
	 */
	private Object proxyForMethod(Class iface, Method method, CallHandler h) {
		return createProxy(iface, null, Collections.singletonMap(method, h));
	}

	/**
	 * Proxy that overrides one method and forwards all other calls to backing.
	 */
	private Object proxyWithHandler(Class iface, Object backing, Method method, CallHandler h) {
		return createProxy(iface, backing, Collections.singletonMap(method, h));
	}

	/**
	 * Reads AppLovin's static version string, and makes the method accessible only for the call
	 * before restoring its earlier state.
	 */
	private String getAppLovinVersion() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Class appLovinSdkCls = Class.forName("com.applovin.sdk.AppLovinSdk");
		final Method getVersion = appLovinSdkCls.getDeclaredMethod("getVersion");
		final boolean accessible = getVersion.isAccessible();
		getVersion.setAccessible(true);
		final String v = (String) getVersion.invoke(null);
		getVersion.setAccessible(accessible);
		return v;
	}

	void integrateAppLovin() {
		// Shares appLovinStarted with integrateAppLovinMax, so whichever of the two runs first
		// blocks the other.
		if(appLovinStarted.getAndSet(true)) return;

		try {
			final Class fullScreenActivity = Class.forName("com.applovin.adview.AppLovinFullscreenActivity");
			// Registers the full-screen activity class under the name "appLovin" with the SDK.
			sdk.addActivityRegistration(new ActivityRegistration(sdk.context, fullScreenActivity, "appLovin", sdk));

			try {
				final String v = getAppLovinVersion();
				logger.info("Completed integration with AppLovin", new LoggerFields()
						.with("version", v == null ? "null" : v));
			} catch(Throwable err) {
				logger.error("Completed AppLovin integration, but failed to determine version", err);
			}
		} catch(Throwable err) {
			logger.error("Failed to setup AppLovin integration", err);
		}
	}

	/**
	 * Subscribes a proxy subscriber to AppLovin's communicator topic for revenue events and turns
	 * each message bundle into an AdImpression. It stores an unsubscribe step for close().
	 */
	void integrateAppLovinMax(Context context, String userId) {
		if(appLovinStarted.getAndSet(true)) return;

		try {
			// The user identifier is set on the application-context instance only when one is
			// given; a null userId skips it and continues.
			if(userId != null) {
				final Class appLovinSdkCls = Class.forName("com.applovin.sdk.AppLovinSdk");
				final Method getInstance = appLovinSdkCls.getDeclaredMethod("getInstance", Context.class);
				appLovinSdkCls.getMethod("setUserIdentifier", String.class)
						.invoke(getInstance.invoke(null, context.getApplicationContext()), userId);
			}

			final Class communicatorCls = Class.forName("com.applovin.communicator.AppLovinCommunicator");
			final Class messageCls = Class.forName("com.applovin.communicator.AppLovinCommunicatorMessage");
			final Class subscriberCls = Class.forName("com.applovin.communicator.AppLovinCommunicatorSubscriber");
			final Object communicator = communicatorCls.getDeclaredMethod("getInstance", Context.class)
					.invoke(null, context.getApplicationContext());
			final Method subscribe = communicatorCls.getMethod("subscribe", subscriberCls, String.class);
			final Method unsubscribe = communicatorCls.getMethod("unsubscribe", subscriberCls, String.class);
			final Map<Method, CallHandler> handlers = new HashMap<>();
			// Every failure inside the handler is caught and logged, so an exception never reaches
			// AppLovin's message dispatch.
			handlers.put(subscriberCls.getMethod("onMessageReceived", messageCls), (CallHandler) (arg) -> {
				try {
					final Object message = arg[0];
					final Bundle bundle = (Bundle) message.getClass().getMethod("getMessageData").invoke(message);
					if(bundle == null) {
						logger.warn("AppLovin MAX event was null");
						return null;
					}
					// Bundle.getDouble returns 0.0 for a missing key, so a message with no revenue
					// is forwarded with zero, while a negative value is dropped.
					final double revenue = bundle.getDouble("revenue");
					if(revenue < 0.0) {
						logger.warn("AppLovin MAX event was invalid (negative revenue)");
						return null;
					}
					final Money money = new Money(revenue, "USD");
					final String network = bundle.getString("network_name");
					final boolean hasNetworkPlacement = bundle.containsKey("network_placement");
					// Prefers network_placement and otherwise starts from
					// third_party_ad_placement_id; the loop below may still replace the fallback.
					String placement = bundle.getString(hasNetworkPlacement ? "network_placement" : "third_party_ad_placement_id");
					String adFormat = bundle.getString("ad_format");
					final String segmentName = bundle.getString("user_segment");
					final String adUnitId = bundle.getString("max_ad_unit_id");
					LoggerFieldsBuilder fields = new LoggerFields();
					// Logs every key as bundle_field_<key> and, with no network_placement, takes
					// any other String under a key containing "placement". For example,
					// third_party_ad_placement_id="a" plus custom_placement="b" gives placement
					// "b". With several such keys, the last one in keySet order wins.
					for(String key : bundle.keySet()) {
						final Object value = bundle.get(key);
						if(value == null) {
							fields = fields.with("bundle_field_" + key, "<null>");
							continue;
						}
						fields = fields.with("bundle_field_" + key, value.toString());
						// without a network placement, fall back to any other placement field
						if(!hasNetworkPlacement && !key.equals("third_party_ad_placement_id") && key.contains("placement")
								&& value instanceof String) {
							placement = (String) value;
						}
					}
					logger.debug("Got AppLovin message bundle", fields);

					// A null ad_format becomes "", which matches no case and is logged and dropped
					// by the default branch.
					final String formatName = adFormat == null ? "" : adFormat;
					final AdFormat format;
					switch(formatName) {
						case "APP_OPEN":
							format = AdFormat.AppOpen;
							break;
						case "BANNER":
							format = AdFormat.Banner;
							break;
						// MREC has no AdFormat constant here, so the lowercase string "mrec" is
						// passed and a null format selects the string-based constructor below.
						case "MREC":
							adFormat = "mrec";
							format = null;
							break;
						case "INTER":
							format = AdFormat.Interstitial;
							break;
						case "REWARDED":
							format = AdFormat.Rewarded;
							break;
						case "REWARDED_INTER":
							format = AdFormat.RewardedInterstitial;
							break;
						case "NATIVE":
							format = AdFormat.Native;
							break;
						default:
							logger.error("AppLovin MAX event contained invalid ad format", new LoggerFields()
									.with("adFormat", adFormat == null ? "<null>" : adFormat));
							return null;
					}

					// Both branches set the same fields and differ only in whether the format is
					// an AdFormat or the raw "mrec" string.
					final AdImpression impression;
					if(format == null) {
						impression = new AdImpression(adFormat, "appLovin")
								.setNetwork(network)
								.setPlacement(placement)
								.setSegmentName(segmentName)
								.setInstanceName(adUnitId)
								.setRevenue(money);
					} else {
						impression = new AdImpression(format, "appLovin")
								.setNetwork(network)
								.setPlacement(placement)
								.setSegmentName(segmentName)
								.setInstanceName(adUnitId)
								.setRevenue(money);
					}
					// A false result from forwardAdImpression is only logged; the message is not
					// retried.
					if(!sdk.forwardAdImpression(impression)) {
						logger.error("AppLovin MAX event was invalid");
					}
				} catch(Throwable err) {
					logger.error("Failed to publish revenue message event", err);
				}
				return null;
			});
			// The id the communicator uses for this subscriber, which is the same for every call.
			handlers.put(subscriberCls.getMethod("getCommunicatorId"), (CallHandler) (arg) -> "belriza");
			final Object subscriber = createProxy(subscriberCls, null, handlers);
			// Unhandled subscriber methods on this backing-less proxy are logged and return null.
			subscribe.invoke(communicator, subscriber, "max_revenue_events");

			try {
				final String v = getAppLovinVersion();
				logger.info("Completed integration with AppLovin MAX", new LoggerFields()
						.with("version", v == null ? "null" : v));
			} catch(Throwable err) {
				logger.error("Completed AppLovin MAX integration, but failed to determine version", err);
			}

			// Keeps the same communicator and subscriber proxy, so close() unsubscribes exactly
			// what was subscribed.
			teardownAction = () -> {
				try {
					unsubscribe.invoke(communicator, subscriber, "max_revenue_events");
				} catch(Throwable err) {
					logger.error("Failed to tear down AppLovin MAX integration", err);
				}
			};
		} catch(Throwable err) {
			logger.error("Failed to setup AppLovin MAX integration", err);
		}
	}

	/**
	 * Sets IronSource's user id when a token is given and registers a listener that turns each
	 * impression-data callback into an AdImpression.
	 */
	void integrateIronSource(String firebaseToken) {
		if(ironSourceStarted.getAndSet(true)) return;
		try {
			final Class ironSourceCls = Class.forName("com.ironsource.mediationsdk.IronSource");
			if (firebaseToken != null) {
				final Method setUserId = ironSourceCls.getDeclaredMethod("setUserId", String.class);
				setUserId.invoke(null, firebaseToken);
			}

			final Class impressionDataListenerCls = Class.forName("com.ironsource.mediationsdk.impressionData.ImpressionDataListener");
			final Class impressionDataCls = Class.forName("com.ironsource.mediationsdk.impressionData.ImpressionData");
			Method addImpressionDataListener;
			// Tries addImpressionDataListener first, then setImpressionDataListener. If neither
			// exists, the method returns after a warning and the started flag stays set, so no
			// later call retries.
			try {
				addImpressionDataListener = ironSourceCls.getDeclaredMethod("addImpressionDataListener", impressionDataListenerCls);
			} catch(NoSuchMethodException err) {
				try {
					addImpressionDataListener = ironSourceCls.getDeclaredMethod("setImpressionDataListener", impressionDataListenerCls);
				} catch(NoSuchMethodException err2) {
					logger.warn("IronSource's impressionDataListener does not have addImpressionDataListener or setImpressionDataListener");
					return;
				}
			}

			// The getters are looked up on the runtime class of each callback's data object, so
			// they are resolved on every event.
			final Object listener = proxyForMethod(impressionDataListenerCls, impressionDataListenerCls.getMethod("onImpressionSuccess", impressionDataCls), (arg) -> {
				try {
					final Object con = arg[0];
					final Class impressionDataCls2 = con.getClass();
					final Method getAdUnit = impressionDataCls2.getDeclaredMethod("getAdUnit");
					final Method getAdNetwork = impressionDataCls2.getDeclaredMethod("getAdNetwork");
					final Method getPlacement = impressionDataCls2.getDeclaredMethod("getPlacement");
					final Method getAb = impressionDataCls2.getDeclaredMethod("getAb");
					final Method getSegmentName = impressionDataCls2.getDeclaredMethod("getSegmentName");
					final Method getInstanceName = impressionDataCls2.getDeclaredMethod("getInstanceName");
					final Method getRevenue = impressionDataCls2.getDeclaredMethod("getRevenue");

					final String adUnit = (String) getAdUnit.invoke(con);
					// A null ad unit ends handling early with only a warning.
					if (adUnit == null) {
						logger.warn("AdUnit is null. Are you testing?");
						return null;
					}
					final String adNetwork = (String) getAdNetwork.invoke(con);
					final String placement = (String) getPlacement.invoke(con);
					final String ab = (String) getAb.invoke(con);
					final String segmentName = (String) getSegmentName.invoke(con);
					final String instanceName = (String) getInstanceName.invoke(con);
					// A null revenue is recorded as 0.0 USD in each branch below.
					final Double revenue = (Double) getRevenue.invoke(con);

					final AdImpression v;
					final BaseBelriZaSdk sdk2;
					// Only "interstitial", "rewarded_video" and "banner" are mapped; any other
					// unit is logged as an error and not forwarded.
					switch(adUnit) {
						case "interstitial":
							v = new AdImpression(AdFormat.Interstitial, "ironsource")
									.setNetwork(adNetwork)
									.setPlacement(placement)
									.setTestGroup(ab)
									.setSegmentName(segmentName)
									.setInstanceName(instanceName)
									.setRevenue(revenue == null ? new Money(0.0, "USD") : new Money(revenue, "USD"));
							sdk2 = sdk;
							break;
						case "rewarded_video":
							v = new AdImpression(AdFormat.Rewarded, "ironsource")
									.setNetwork(adNetwork)
									.setPlacement(placement)
									.setTestGroup(ab)
									.setSegmentName(segmentName)
									.setInstanceName(instanceName)
									.setRevenue(revenue == null ? new Money(0.0, "USD") : new Money(revenue, "USD"));
							sdk2 = sdk;
							break;
						case "banner":
							v = new AdImpression(AdFormat.Banner, "ironsource")
									.setNetwork(adNetwork)
									.setPlacement(placement)
									.setTestGroup(ab)
									.setSegmentName(segmentName)
									.setInstanceName(instanceName)
									.setRevenue(revenue == null ? new Money(0.0, "USD") : new Money(revenue, "USD"));
							sdk2 = sdk;
							break;
						default:
							logger.error("Ironsource event contained invalid ad unit", new LoggerFields()
									.with("adUnit", adUnit));
							return null;
					}

					final boolean ok = sdk2.forwardAdImpression(v);
					if (!ok) {
						logger.error("Ironsource event was invalid");
					}
				} catch(Throwable err) {
					logger.error("Failed to publish impression event", err);
				}
				return null;
			});

			// Static registration, hence the null target.
			addImpressionDataListener.invoke(null, listener);
		} catch(Throwable err) {
			logger.error("Failed to initialize IronSource integration", err);
		}
	}

	/**
	 * Asks Firebase Analytics for the app instance id and resolves the returned future once the
	 * Task completes, storing the id on the SDK when one is present.
	 */
	AsyncFuture integrateFirebase() {
		// A repeat call returns an already-resolved future and does not wait on the first call's
		// result.
		if(firebaseStarted.getAndSet(true)) return new ResolvedFuture(null);

		final DeferredFuture p = new DeferredFuture();
		try {
			final Class firebaseAnalyticsCls = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
			final Object firebaseAnalytics = firebaseAnalyticsCls.getDeclaredMethod("getInstance", Context.class)
					.invoke(null, sdk.context);
			// getAppInstanceId returns a Task, handled only through reflection; a null Task is
			// turned into an exception so the catch rejects the future.
			final Object task = firebaseAnalyticsCls.getMethod("getAppInstanceId").invoke(firebaseAnalytics);
			if (task == null) {
				throw new NullPointerException("getId returned a null task");
			}

			final Class taskCls = Class.forName("com.google.android.gms.tasks.Task");
			final Method addOnCompleteListener = task.getClass().getMethod("addOnCompleteListener", OnCompleteListener.class);
			final Method isComplete = task.getClass().getMethod("isComplete");
			final Method getResult = task.getClass().getMethod("getResult");
			final Method getException = task.getClass().getMethod("getException");
			final Method onComplete = OnCompleteListener.class.getMethod("onComplete", taskCls);
			// Every path ends in exactly one resolve or reject of p: success, missing id,
			// incomplete task and reflection failures all pass through here.
			final CallHandler h = (arg) -> {
				try {
					final Object t = arg[0];
					final Boolean c = (Boolean) isComplete.invoke(t);
					if (c == null) {
						throw new NullPointerException("isComplete returned null");
					}

					// An incomplete task rethrows its own exception, which the catch below wraps
					// into the rejection.
					if (!c) {
						final Throwable e = (Throwable) getException.invoke(t);
						if (e == null) {
							throw new NullPointerException("getException returned null");
						} else {
							throw e;
						}
					}

					// A null id still resolves the future and only skips setFirebaseAppInstanceId.
					final String id = (String) getResult.invoke(t);
					if (id == null) {
						logger.debug("Integration with Firebase could not be completed as no Firebase app instance id is available");
					} else {
						logger.debug("Integration with Firebase completed");
						sdk.setFirebaseAppInstanceId(id);
					}
					p.resolve(null);
				} catch(Throwable err) {
					logger.error("Failed to determine Firebase app instance id", err);
					p.reject(new RuntimeException("Failed to determine Firebase app instance id", err));
				}
				return null;
			};

			// OnCompleteListener is the one type here used at compile time, and its onComplete
			// Method is the proxy's handler key.
			final Object listener = proxyForMethod(OnCompleteListener.class, onComplete, h);
			addOnCompleteListener.invoke(task, listener);
		} catch(Throwable err) {
			// Setup failures reject the future here rather than throwing, so callers always
			// receive a future.
			logger.error("Failed to perform Firebase integration", err);
			p.reject(new RuntimeException("failed to integrate with firebase", err));
		}
		return p;
	}

	/**
	 * Registers an impression listener with whichever Privonor SDK variant is on the classpath and
	 * forwards banner, rewarded and interstitial impressions.
	 */
	void integratePrivonor() {
		if(privonorStarted.getAndSet(true)) return;

		// Tries the PrivonorWave entry class, then PrivonorProgrammatic. With neither present, setup
		// ends with a debug message only.
		Class privonorCls;
		try {
			privonorCls = Class.forName("io.privonor.wave.sdk.PrivonorWave");
		} catch(ClassNotFoundException err) {
			try {
				privonorCls = Class.forName("io.privonor.programmatic.sdk.PrivonorProgrammatic");
			} catch(ClassNotFoundException err2) {
				logger.debug("No PrivonorWave class found, integration disabled");
				return;
			}
		}

		try {
			Class listenerCls;
			Class adImpressionCls;
			// The listener and impression classes are first looked up in the wave package and, if
			// either is missing, in the programmatic package. This is separate from which entry
			// class was found above.
			try {
				listenerCls = Class.forName("io.privonor.wave.sdk.PrivonorImpressionDataListener");
				adImpressionCls = Class.forName("io.privonor.wave.sdk.PrivonorAdImpression");
			} catch(ClassNotFoundException err) {
				listenerCls = Class.forName("io.privonor.programmatic.sdk.PrivonorImpressionDataListener");
				adImpressionCls = Class.forName("io.privonor.programmatic.sdk.PrivonorAdImpression");
			}
			final Object listener = proxyForMethod(listenerCls, listenerCls.getMethod("onImpression", adImpressionCls), (arg) -> {
				try {
					final Object adImpression = arg[0];
					final Class adImpressionClass = adImpression.getClass();
					final Method getPlacementId = adImpressionClass.getDeclaredMethod("getPlacementId");
					final Method getBidderName = adImpressionClass.getDeclaredMethod("getBidderName");
					final Method getAppId = adImpressionClass.getDeclaredMethod("getAppId");
					final Method getType = adImpressionClass.getDeclaredMethod("getType");

					final AdImpression v;
					final String adUnit = (String) getType.invoke(adImpression);
					if(adUnit == null) {
						logger.error("AdUnit is null, Privonor event was invalid");
						return null;
					}

					final String network = (String) getBidderName.invoke(adImpression);
					final String placementId = (String) getPlacementId.invoke(adImpression);
					final String appId = (String) getAppId.invoke(adImpression);
					final BaseBelriZaSdk sdk2;
					switch(adUnit) {
						case "BANNER":
							sdk2 = sdk;
							// Privonor impressions carry no revenue, test group or segment, only
							// network and placement plus the app id added below.
							v = new AdImpression(AdFormat.Banner, "privonor").setNetwork(network).setPlacement(placementId);
							break;
						case "VIDEO_REWARDED":
							sdk2 = sdk;
							v = new AdImpression(AdFormat.Rewarded, "privonor").setNetwork(network).setPlacement(placementId);
							break;
						case "VIDEO_INTERSTITIAL":
							sdk2 = sdk;
							v = new AdImpression(AdFormat.Interstitial, "privonor").setNetwork(network).setPlacement(placementId);
							break;
						default:
							logger.error("Privonor event contained invalid ad unit", new LoggerFields().with("adUnit", adUnit));
							return null;
					}

					// setBundleId is applied after the switch, so every mapped ad unit carries the
					// app id.
					final boolean ok = sdk2.forwardAdImpression(v.setBundleId(appId));
					if(!ok) logger.error("Privonor event was invalid");
				} catch(Throwable err) {
					logger.error("Failed to publish privonor impression event", err);
				}
				return null;
			});

			// Registration scans public methods for a one-parameter method whose name starts with
			// addAdImpressionDataListener and whose parameter is exactly the listener class. Only
			// the first match is invoked, statically.
			boolean fired = false;
			outer:
			for(Method m : privonorCls.getMethods()) {
				final Class<?>[] params = m.getParameterTypes();
				if(m.getName().startsWith("addAdImpressionDataListener") && params.length == 1 && listenerCls.equals(params[0])) {
					m.setAccessible(true);
					m.invoke(null, listener);
					fired = true;
					break outer;
				}
			}
			if(!fired) {
				logger.warn("Failed to find privonor addAdImpressionDataListener");
			}
		} catch(Throwable err) {
			logger.error("Failed to initialize privonor integration", err);
		}
	}

	/**
	 * Registers AdColony's interstitial activity with the SDK and logs the library version; a
	 * version lookup failure still leaves the registration in place.
	 */
	void integrateAdColony() {
		if(adColonyStarted.getAndSet(true)) return;

		try {
			final Class fullScreenActivity = Class.forName("com.adcolony.sdk.AdColonyInterstitialActivity");
			this.sdk.addActivityRegistration(new ActivityRegistration(sdk.context, fullScreenActivity, "adColony", sdk));
			try {
				final String v = (String) Class.forName("com.adcolony.sdk.AdColony")
						.getDeclaredMethod("getSDKVersion").invoke(null);
				logger.info("Completed integration with AdColony", new LoggerFields()
						.with("version", v == null ? "null" : v));
			} catch(Throwable err) {
				logger.error("Completed AdColony integration, but failed to determine version", err);
			}
		} catch(Throwable err) {
			logger.error("Failed to setup AdColony integration", err);
		}
	}

	/**
	 * Finds Chartboost's impression activity by scanning the app's declared activities instead of
	 * loading a fixed class name, then registers it with the SDK.
	 */
	void integrateChartboost(Context context) {
		if(chartboostStarted.getAndSet(true)) return;

		try {
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			Class c = null;
			ClassNotFoundException err = null;
			for(ActivityInfo activityInfo : pInfo.activities) {
				// An activity alias names its real class in targetActivity, so that name is
				// preferred over the alias name.
				String actName = activityInfo.targetActivity;
				if(actName == null) {
					actName = activityInfo.name;
				}
				// Any package is accepted as long as the simple name is CBImpressionActivity; the
				// first one that loads ends the scan.
				if(actName.endsWith(".CBImpressionActivity")) {
					try {
						c = Class.forName(actName);
						break;
					} catch(ClassNotFoundException err2) {
						err = err2;
					}
				}
			}
			// The last ClassNotFoundException is kept only to give the log a cause when a matching
			// name existed but could not be loaded.
			if(c == null) {
				if(err != null) {
					logger.error("Failed to find Chartboost impression activity", err);
				} else {
					logger.error("Failed to find Chartboost impression activity");
				}
				return;
			}

			this.sdk.addActivityRegistration(new ActivityRegistration(sdk.context, c, "chartboost", sdk));
			try {
				final String v = (String) Class.forName("com.chartboost.sdk.Chartboost")
						.getDeclaredMethod("getSDKVersion").invoke(null);
				logger.info("Completed integration with Chartboost", new LoggerFields()
						.with("version", v == null ? "null" : v));
			} catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException err2) {
				logger.error("Completed Chartboost integration, but failed to determine version", err2);
			}
		} catch(Throwable err) {
			logger.error("Failed to setup Chartboost integration", err);
		}
	}

	/**
	 * Hooks Unity Ads in two ways: it replaces the BannerViewCache singleton with a generated
	 * subclass that reports banner loads, and it replaces the ShowModule singleton with a proxy
	 * that reports show completions. Either replacement failing leaves the rest of the method
	 * skipped through the outer catch.
	 */
	void integrateUnity(Context context) {
		if(unityStarted.getAndSet(true)) return;

		try {
			try {
				final Class clientPropertiesCls = Class.forName("com.unity3d.services.core.properties.ClientProperties");
				// Fills Unity's static application context only when it is still null; failures
				// here are logged and do not stop the steps below.
				final Field f = clientPropertiesCls.getDeclaredField("_applicationContext");
				final boolean accessible = f.isAccessible();
				f.setAccessible(true);
				if(f.get(null) == null) {
					f.set(null, context.getApplicationContext());
				}
				f.setAccessible(accessible);
			} catch(ClassNotFoundException | IllegalAccessException | NoSuchFieldException err) {
				logger.error("Failed to prepare Unity integration", err);
			}

			// The adapter's static fields must be set before belrizaInit runs, because init reads
			// cacheClass and forwardBannerEvent reads sdkRef.
			final Class bannerViewCacheCls = Class.forName("com.unity3d.services.banners.BannerViewCache");
			BannerViewCacheAdapter.cacheClass = bannerViewCacheCls;
			BannerViewCacheAdapter.sdkRef = new WeakReference(this.sdk);
			// The current singleton is captured before the replacement, so the wrapper can copy
			// its state and pass calls to it.
			final Object instance = bannerViewCacheCls.getDeclaredMethod("getInstance").invoke(null);

			// generate a subclass of the banner cache that reports banner loads and replace the cache singleton with it
			try(final DynamicType.Unloaded dynamicType = new ByteBuddy()
					.subclass(bannerViewCacheCls, ConstructorStrategy.Default.NO_CONSTRUCTORS)
					.name("BelriZaBannerViewCacheWrapper")
					.defineConstructor(new ModifierContributor.ForMethod[]{Visibility.PUBLIC})
					.intercept(MethodCall.invoke(bannerViewCacheCls.getDeclaredConstructor()))
					.defineMethod("belrizaInit", Void.TYPE, 1)
						.withParameters(Object.class)
						.intercept(MethodCall.invoke(BannerViewCacheAdapter.class.getMethod("init", Object.class, Object.class)).withThis().withAllArguments())
					.method(ElementMatchers.named("triggerBannerLoadEvent").and(ElementMatchers.takesArguments(String.class)))
						.intercept(MethodCall.invoke(BannerViewCacheAdapter.class.getMethod("triggerBannerLoadEvent", String.class)).withArgument(new int[]{0}))
					.make()
			) {
				// Loaded through the cache class's own loader, with the wrapping strategy writing
				// its dex into the app's code cache directory.
				final Class wrapperCls = dynamicType.load(bannerViewCacheCls.getClassLoader(), new AndroidClassLoadingStrategy.Wrapping(context.getCodeCacheDir())).getLoaded();
				final Object obj = wrapperCls.newInstance();
				final Method m = wrapperCls.getMethod("belrizaInit", Object.class);
				// Calls BannerViewCacheAdapter.init with the wrapper and the original. If init
				// throws, the exception reaches the outer catch and the singleton below is not
				// replaced.
				m.invoke(obj, instance);

				// Swapping the static instance field makes later getInstance callers receive the
				// wrapper.
				final Field instanceField = bannerViewCacheCls.getDeclaredField("instance");
				instanceField.setAccessible(true);
				instanceField.set(null, obj);
				instanceField.setAccessible(false);
			}

			final Class showModuleCls = Class.forName("com.unity3d.services.ads.operation.show.ShowModule");
			final Object showModule = showModuleCls.getDeclaredMethod("getInstance").invoke(null);
			final Class iShowModuleCls = Class.forName("com.unity3d.services.ads.operation.show.IShowModule");
			final Method getShowOperation = iShowModuleCls.getMethod("get", String.class);
			final Class completionStateCls = Class.forName("com.unity3d.ads.UnityAds$UnityAdsShowCompletionState");
			// getEnumConstants returns null for a non-enum class; that case and a missing
			// COMPLETED constant stop the method with the banner hook already installed.
			final Enum[] completionStates = (Enum[]) completionStateCls.getEnumConstants();
			if(completionStates == null) {
				logger.error(completionStateCls.getCanonicalName() + " is not an enum");
				return;
			}
			Enum completed = null;
			outer:
			for(Enum e2 : completionStates) {
				final String name = e2.name();
				if(name.equals("COMPLETED")) {
					completed = e2;
					break outer;
				}
			}
			if(completed == null) {
				logger.error(completionStateCls.getCanonicalName() + " does not contain a COMPLETED enum");
				return;
			}
			final Enum v = completed;
			final Method getShowOperationState = Class.forName("com.unity3d.services.ads.operation.show.ShowOperation").getMethod("getShowOperationState");
			final Field placementId = Class.forName("com.unity3d.services.ads.operation.show.ShowOperationState").getField("placementId");
			// The proxy implements IShowModule backed by the real ShowModule, so only
			// onUnityAdsShowComplete is handled here and all other calls go to the original
			// module.
			final Object listener = proxyWithHandler(iShowModuleCls, showModule, iShowModuleCls.getMethod("onUnityAdsShowComplete", String.class, completionStateCls), (arg) -> {
				try {
					final String field = (String) arg[0];
					// Compared by identity with the COMPLETED constant; any other completion state
					// is reported as "skipped".
					final boolean impression = arg[1] == v;
					final Object operation = getShowOperation.invoke(showModule, field);
					final Object state = getShowOperationState.invoke(operation);
					// The placement is read from the show operation stored under the id Unity
					// passed in, not from that id itself.
					final String placement = (String) placementId.get(state);
					// Uses publishAdImpression with an extra state field rather than
					// forwardAdImpression, and passes the format as the string "impression".
					sdk.publishAdImpression(new AdImpression("impression", "unity")
							.setNetwork("unity")
							.setPlacement(placement), Collections.singletonMap("jt_impression_state", impression ? "completed" : "skipped"));
				} catch(Throwable err) {
					logger.error("Failed to handle Unity ad show event", err);
				}
				return null;
			});

			// The static instance field now holds the proxy, so show calls made through it reach
			// the handler above.
			final Field unityShowModuleInstance = showModuleCls.getDeclaredField("instance");
			unityShowModuleInstance.setAccessible(true);
			unityShowModuleInstance.set(null, listener);
			unityShowModuleInstance.setAccessible(false);

			try {
				final String v2 = (String) Class.forName("com.unity3d.ads.UnityAds").getDeclaredMethod("getVersion").invoke(null);
				logger.info("Completed integration with Unity", new LoggerFields()
						.with("version", v2 == null ? "null" : v2));
			} catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException err) {
				logger.error("Completed Unity integration, but failed to determine version", err);
			}
		} catch(Throwable err) {
			logger.error("Failed to setup Unity integration", err);
		}
	}

	/**
	 * All started flags begin false, and no teardown exists until an integration sets one.
	 */
	IntegrationManager(BaseBelriZaSdk sdk) {
		this.logger = sdk.logger;
		this.sdk = sdk;
		privonorStarted = new AtomicBoolean(false);
		firebaseStarted = new AtomicBoolean(false);
		ironSourceStarted = new AtomicBoolean(false);
		adColonyStarted = new AtomicBoolean(false);
		this.appLovinStarted = new AtomicBoolean(false);
		this.chartboostStarted = new AtomicBoolean(false);
		this.unityStarted = new AtomicBoolean(false);
		this.teardownAction = null;
	}

	/**
	 * Turns on Unity's reflection helper logging by setting its static LOG field. Unlike the
	 * integrate methods, it throws a RuntimeException instead of only logging when the field
	 * cannot be set.
	 */
	public static void enableUnityJavaProxyDebugging() {
		try {
			final Class helperCls = Class.forName("com.unity3d.player.ReflectionHelper");
			final Field logField = helperCls.getDeclaredField("LOG");
			logField.setAccessible(true);
			logField.set(null, true);
			new TrackLogger().info("UnityJavaProxy debugging was successfully enabled");
		} catch(ClassNotFoundException | NoSuchFieldException | IllegalAccessException err) {
			throw new RuntimeException("Could not set ReflectionHelper.LOG to true", err);
		}
	}

	@Override
	public void close() {
		// Reads the field once, runs the step at most once per stored action and then clears it,
		// so a second close() does nothing.
		final Runnable r = this.teardownAction;
		if(r != null) {
			r.run();
		}
		this.teardownAction = null;
	}

	/**
	 * Static target methods for the generated Unity banner cache subclass. All state lives in
	 * static fields, so the fields describe the single most recently installed wrapper.
	 */
	public static class BannerViewCacheAdapter {
		/**
		 * Weak, so the adapter does not keep Unity's view map alive; it holds the last Map-typed
		 * instance field found in the cache.
		 */
		private static WeakReference viewMapRef;
		static Class cacheClass;
		private static WeakReference sdkRef;
		private static Method triggerMethod;
		/**
		 * The original cache instance that banner load calls are passed on to.
		 */
		private static Object adapterTarget;

		/**
		 * Returns silently when no SDK was set or it has been collected; otherwise it reads the
		 * view's placement id by reflection and forwards a Unity banner impression.
		 */
		private static void forwardBannerEvent(Object view) {
			final Reference sdkReference = sdkRef;
			if(sdkReference == null) {
				return;
			}

			final BaseBelriZaSdk sdk = (BaseBelriZaSdk) sdkReference.get();
			if(sdk == null) {
				return;
			}

			try {
				final String placement = (String) view.getClass().getMethod("getPlacementId").invoke(view);
				sdk.forwardAdImpression(new AdImpression(AdFormat.Banner, "unity")
						.setNetwork("unity")
						.setPlacement(placement));
			} catch(Throwable err) {
				sdk.logger.error("Failed to handle Unity banner event", err);
			}
		}

		// copies the instance fields of the original cache into the generated wrapper
		public static void init(Object t, Object instance) {
			// t is the generated wrapper and instance the original singleton; copying each
			// non-static field makes both objects share the same field values, including the view
			// map.
			adapterTarget = instance;
			final Class c = cacheClass;
			if(c != null) {
				try {
					for(Field f : c.getDeclaredFields()) {
						if((f.getModifiers() & Modifier.STATIC) != 0) {
							continue;
						}

						final boolean accessible = f.isAccessible();
						f.setAccessible(true);
						final Object instanceField = f.get(instance);
						// Only a Map-valued field is remembered for view lookup; with several, the
						// last one in declaration order wins.
						if(instanceField instanceof Map) {
							viewMapRef = new WeakReference((Map) instanceField);
						}
						f.set(t, instanceField);
						f.setAccessible(accessible);
					}
					// Resolved from the original cache class, so the passed-on call runs Unity's
					// own implementation and not the intercepted one.
					triggerMethod = cacheClass.getMethod("triggerBannerLoadEvent", String.class);
				} catch(NoSuchMethodException | IllegalAccessException err) {
					throw new RuntimeException(err);
				}
			}
		}

		/**
		 * Called in place of the cache's triggerBannerLoadEvent: it first reports the banner, then
		 * still passes the call to the original instance so Unity's own handling runs.
		 */
		public static void triggerBannerLoadEvent(String name) {
			final Reference viewMapReference = viewMapRef;
			if(viewMapReference != null && name != null) {
				final Map viewMap = (Map) viewMapReference.get();
				if(viewMap != null) {
					// Map values are expected to be weak references to banner views keyed by name;
					// a missing entry or a collected view skips reporting only.
					final Reference viewReference = (WeakReference) viewMap.get(name);
					if(viewReference != null) {
						final Object view = viewReference.get();
						if(view != null) {
							forwardBannerEvent(view);
						}
					}
				}
			}

			// When init has not run, the call is not passed on at all; reflection failures in the
			// passed-on call are rethrown unchecked to the caller.
			final Method trigger = triggerMethod;
			if(trigger != null) {
				final Object target = adapterTarget;
				if(target != null) {
					try {
						trigger.invoke(target, name);
					} catch(IllegalAccessException | InvocationTargetException err) {
						throw new RuntimeException(err);
					}
				}
			}
		}
	}
}
