// The SDK's MRAID bridge: the `mraid` object that an ad page calls, and `privonorBridge`, through
// which the SDK tells the page its state. The page's calls reach the SDK as mraid://<call> loads.
(function () {
  if (typeof window.mraid !== "undefined") return;

  var state = "loading";
  var viewable = false;
  var supports = {};
  var sizes = {};
  var listeners = {};
  var pending = [];

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) {
      listener.apply(null, args || []);
    });
  }

  // One native call at a time: the next goes once the SDK reports the last one complete.
  function call(name, query) {
    pending.push("mraid://" + name + (query ? "?" + query : ""));
    if (pending.length === 1) window.location = pending[0];
  }

  window.privonorBridge = {
    notifyReadyEvent: function () { fire("ready"); },
    setScreenSize: function (size) { sizes.screen = size; },
    setMaxSize: function (size) { sizes.max = size; },
    setCurrentPosition: function (position) { sizes.current = position; },
    setDefaultPosition: function (position) { sizes.default = position; },
    notifySizeChangeEvent: function (position) { fire("sizeChange", [position.width, position.height]); },
    setIsViewable: function (isViewable) {
      viewable = isViewable;
      fire("viewableChange", [isViewable]);
    },
    setState: function (newState) {
      state = newState;
      fire("stateChange", [newState]);
    },
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supports = { sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo };
    },
    nativeCallComplete: function (name) {
      pending.shift();
      if (pending.length > 0) window.location = pending[0];
    }
  };

  window.mraid = {
    getVersion: function () { return "2.0"; },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supports[feature] === true; },
    getScreenSize: function () { return sizes.screen; },
    getMaxSize: function () { return sizes.max; },
    getCurrentPosition: function () { return sizes.current; },
    getDefaultPosition: function () { return sizes.default; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    close: function () { call("close"); },
    open: function (url) { call("open", "url=" + encodeURIComponent(url)); }
  };
})();
