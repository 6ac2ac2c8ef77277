// Stand-in Open Measurement service script of the ad network: what a native session is given to
// run its verification scripts in; it keeps the session events it is sent.
(function () {
  var events = [];
  window.omidSessionService = {
    sendEvent: function (event) { events.push(event); },
    getEvents: function () { return events.slice(); }
  };
})();
