// Stand-in MRAID 3 script of the ad network: the mraid object an ad page uses, over the SDK's
// bridge (_vpon_android: open, expand, resize, close), and the calls the SDK makes into the page
// (_internal_android), which update its state and fire its events.
(function () {
  var state = "loading", placementType = "inline", viewable = false, listeners = {};
  function fire(event, args) {
    (listeners[event] || []).forEach(function (listener) { listener.apply(null, args); });
  }
  function setState(newState) {
    state = newState;
    fire("stateChange", [state]);
  }
  window.mraid = {
    PLACEMENT_TYPE: {INLINE: "inline", INTERSTITIAL: "interstitial"},
    getVersion: function () { return "3.0"; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    open: function (url) { _vpon_android.open(url); },
    expand: function () { _vpon_android.expand(); },
    resize: function () { _vpon_android.resize(); },
    close: function () { _vpon_android.close(); }
  };
  window._internal_android = {
    setPlacementType: function (type) { placementType = type; },
    noticeExpand: function () { setState("default"); fire("ready", []); },
    onExposureChange: function (percent, visibleRect, obstructions) {
      viewable = percent > 0;
      fire("exposureChange", [percent, visibleRect, obstructions]);
      fire("viewableChange", [viewable]);
    },
    onDeviceReady: function () { setState("hidden"); }
  };
})();
