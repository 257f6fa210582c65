// The JavaScript example app: startup.js runs on the looper thread (message 0) and shows a form
// with a flex container holding a label and a button. A click on the button runs its onClick on
// the looper thread (message 1): it changes the label's text and shows an alert, whose handler
// gets the answer.
var greeting = "Hello from JavaScript";

var frmHome = new kony.ui.Form2({id: "frmHome", title: "Hello"}, {}, {});
var flxMain = new kony.ui.FlexContainer({id: "flxMain", left: "0dp", top: "0dp", width: "100%", height: "100%"}, {}, {});
var lblGreeting = new kony.ui.Label({id: "lblGreeting", text: greeting, left: "10dp", top: "10dp",
  width: "200dp", height: "40dp", skin: {fontColor: "#0000ff", fontSize: 20}}, {}, {});
var btnGo = new kony.ui.Button({id: "btnGo", text: "Go", left: "10dp", top: "60dp", width: "100dp",
  height: "48dp", onClick: function (button) {
    lblGreeting.text = "Clicked";
    alert({message: "Shall we go on?", alertType: constants.ALERT_TYPE_CONFIRMATION, alertTitle: "Hello",
      alertHandler: function (confirmed) {
        lblGreeting.text = confirmed ? "Thanks" : "Maybe later";
      }});
  }}, {}, {});
flxMain.add(lblGreeting, btnGo);
frmHome.add(flxMain);
frmHome.show();
