// The tests' JavaScript app (copied into the test assets as the start script): it asks a
// registered library, which calls it back.
var answer = "not asked";
payment.canWeMakePayment(function (canPay) {
  answer = "payment possible: " + canPay;
}, {});

// The tests' form (ScriptFormTest): showHome shows a form with a flex container holding a label,
// an empty label and a button; the button's click changes the label's text and shows an alert,
// whose handler changes it again. (The tests' application.properties names no DevLang, so the
// widgets' keys are the lower-case ones.)
function showHome() {
  var form = new kony.ui.Form2({id: "frmJs", title: "JS"}, {}, {});
  var flex = new kony.ui.FlexContainer({id: "flxMain", width: "100%", height: "100%"}, {}, {});
  var label = new kony.ui.Label({id: "lblGreeting", text: "Hello", top: "10dp", width: "200dp",
    height: "40dp", skin: {fontColor: "#0000ff"}}, {}, {});
  var empty = new kony.ui.Label({id: "lblEmpty", text: "", top: "50dp"}, {}, {});
  var button = new kony.ui.Button({id: "btnGo", text: "Go", top: "100dp", onclick: function (b) {
    label.text = "Clicked " + b.id;
    alert({message: "Go on?", alerttype: constants.ALERT_TYPE_CONFIRMATION, alerthandler: function (confirmed) {
      label.text = confirmed ? "Thanks" : "Maybe later";
    }});
  }}, {}, {});
  flex.add(label, empty, button);
  form.add(flex);
  form.show();
}
