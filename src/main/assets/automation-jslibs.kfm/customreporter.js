/*
 * A Jasmine reporter that hands each event to the automation report call: the project's userReporter gets
 * each result and its JSON; at the end the run's HTML report and the failed suites are written.
 * boot.js adds it to the Jasmine env. With code coverage on, the status report is followed by
 * generateJasmineCodeCoverageReport.
 */
var customReporter = (function () {
  var rows = [], suites = [], failedSuites = [], status = "passed";
  function report(name, result) {
    kony.automation.report(name, result, JSON.stringify(result));
  }
  function escape(text) {
    return String(text).replace(/&/g, "&amp;").replace(/</g, "&lt;");
  }
  return {
    jasmineStarted: function (info) { report("jasmineStarted", info); },
    suiteStarted: function (result) { suites.push(result.fullName); report("suiteStarted", result); },
    specStarted: function (result) { report("specStarted", result); },
    specDone: function (result) {
      var messages = result.failedExpectations.map(function (e) { return escape(e.message); }).join("<br>");
      rows.push("<tr class=\"" + result.status + "\"><td>" + escape(result.fullName) + "</td><td>" + result.status + "</td><td>" + messages + "</td></tr>");
      var suite = suites[suites.length - 1];
      status = result.status === "failed" ? "failed" : status;
      if (result.status === "failed" && suite && failedSuites.indexOf(suite) < 0) {
        failedSuites.push(suite);
      }
      report("specDone", result);
    },
    suiteDone: function (result) { suites.pop(); report("suiteDone", result); },
    jasmineDone: function (result) {
      result.overallStatus = status;
      report("jasmineDone", result);
      var html = "<html><body><h1>" + status + "</h1><table>" + rows.join("") + "</table></body></html>";
      kony.automation.report("jasmineStatusReport", status, html, result, JSON.stringify(failedSuites));
    }
  };
})();

/* Hands the coverage that instrumented code collected (__coverage__), if any, to the report. */
function generateJasmineCodeCoverageReport() {
  if (typeof __coverage__ !== "undefined") {
    kony.automation.report("jasmineCodeCoverageReport", __coverage__, JSON.stringify(__coverage__));
  }
}
