/*
 * Collects one or more payments against an order total passed in the launching intent, then passes
 * the result on to a room or ticket selection screen. In portrait, onCreate wires the views and
 * asks the server to clear earlier pays through Wcf_ClearPays; only when that succeeds are the
 * button listeners installed and the payment methods loaded by PrepareDataForm. Prepaid customer
 * amounts are added by AddPrepay, and each tap on a method goes through AddPay, which records a
 * PayLine locally, sends it to the server and, once confirmed, recomputes totals in UpdateAmounts.
 * AcceptPay checks that the lines cover the total and opens the next screen, whose result code is
 * handed back by onActivityResult. Each server callback finishes the activity with result 1 when
 * the reply is null or the call fails.
 */
package dst.net.droid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dst.net.jsonObj.Currencies;
import dst.net.jsonObj.FreezeCustomerPrepaid;
import dst.net.jsonObj.GenericResult;
import dst.net.jsonObj.PayLine;
import dst.net.jsonObj.PaymentMethodLine;
import dst.net.tools.ActionItem;
import dst.net.tools.QuickAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Amounts are held in the base currency, the first entry of Parameters.CurrencyList; each PayLine
 * keeps its own currency rate so that PayAmount times PayCurrencyRate gives its base value.
 */
public class ShowPayment extends Activity {

    private TextView _lblOrderTotal, _lblChange, _lblTotalPayed, _lblTotalTip;
    private ListView _listView;
    private EditText _txtAmount;
    private Button _btnAccept, _btnRemove, _btnCancel;
    private Button _btnCur1, _btnCur2, _btnCur3, _btnTip;
    private CheckBox _chkExceedToTip;
    private TableLayout _tablePays;
    private AndroidOperations _andOp;

    /**
     * _changeAmount is always _orderTotal minus _totalPayed, so it is negative once the order is
     * overpaid; _tipAmount is either derived from that overpay or set by hand from the tip screen.
     */
    private double _orderTotal, _totalPayed, _changeAmount, _tipAmount;
    /**
     * Currency applied to new pay lines; reset to the first currency on a successful clear and in
     * AddPrepay, and changed by the second and third currency buttons through SetCurrency.
     */
    private Currencies _currency;
    private PayMethodsAdapter _adapter;
    /**
     * Local copy of every line sent to the server, prepaid ones included; UpdateAmounts and
     * AcceptPay compute their sums from it.
     */
    private ArrayList<PayLine> _tableDataPays;
    /**
     * _strZero is the formatted zero, used both to reset the labels and to test whether anything
     * has been paid in SetCurrency.
     */
    private String _currentSelMethod, _strZero;
    /**
     * The first three flags are copied from the server settings of the last tapped method;
     * _clickedList stays true while a tapped pay waits for the server.
     */
    private boolean _chargeToRoom, _exceedTotal, _exceedToTip, _clickedList;

    /**
     * Zero, the default, sends charge-to-room payments to room selection; any other value sends
     * them to ticket selection.
     */
    private int _screenHotel;

    /**
     * Set by the Accept and Cancel handlers and cleared only when the timer finishes, so any press
     * inside that window is dropped.
     */
    private boolean _pressed;
    private CountDownTimer _timerPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        _orderTotal = extras.getDouble("orderTotal", 0);
        _screenHotel = extras.getInt("screenHotel", 0);

        // Nothing is paid yet, so the whole total is still owed.
        _changeAmount = _orderTotal;
        _tipAmount = 0;

        // Blocks repeated button presses for two seconds
        _pressed = false;
        // The timer runs two seconds and its ticks do nothing; only onFinish matters.
        _timerPressed = new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long arg0) { }

            @Override
            public void onFinish() {
                _pressed = false;
            }
        };

        setContentView(R.layout.showpaymentalt);

        // Landscape only shows the total; listeners, server calls and prepaid lines are set up in
        // portrait alone, so the fields used by the other methods stay null in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SetLandscapeMode();
        } else {
            SetPortraitMode();
        }
    }

    /**
     * Shows the total with the abbreviation of the first currency.
     */
    private void SetLandscapeMode() {
        TextView txt = (TextView)findViewById(R.id.paytxtTotal);
        txt.setText(Parameters.CurrencyList.get(0).AbbrSymbol + " " +
                Parameters.MoneyFormatNoSymbol.format(_orderTotal));
    }

    /**
     * Looks up every view, fills the currency popups, and starts the server clear whose success
     * installs the remaining listeners.
     */
    private void SetPortraitMode() {
        _lblOrderTotal = (TextView)findViewById(R.id.paytxtTotal);
        _tablePays = (TableLayout)findViewById(R.id.payTablePays);
        _txtAmount = (EditText)findViewById(R.id.payaskTxtPay);
        _lblChange = (TextView)findViewById(R.id.paytxtCHANGE1);
        _lblTotalPayed = (TextView)findViewById(R.id.paytxtPAYS1);
        _lblTotalTip = (TextView)findViewById(R.id.paytxtTotalTip);
        _chkExceedToTip = (CheckBox)findViewById(R.id.checkBoxTip);
        _btnAccept = (Button)findViewById(R.id.payBtnAccept);
        _btnCancel = (Button)findViewById(R.id.payBtnCancel);
        _btnRemove = (Button)findViewById(R.id.payBtnRemove);
        _btnCur1 = (Button)findViewById(R.id.regtxtCur1);
        _btnCur2 = (Button)findViewById(R.id.regtxtCur2);
        _btnCur3 = (Button)findViewById(R.id.regtxtCur3);
        _btnTip = (Button)findViewById(R.id.regtxtTip);
        _listView = (ListView)findViewById(R.id.payMethodlistView);

        // Must exist before AddPrepay at the end of this method, which adds to it and calls
        // UpdateAmounts.
        _tableDataPays = new ArrayList<>();

        _strZero = Parameters.MoneyFormatNoSymbol.format(0);
        _lblTotalPayed.setText(_strZero);
        _lblChange.setText(_strZero);
        _lblTotalTip.setText(_strZero);

        // Ticking the box turns any overpay into tip, as long as something has been paid and
        // change is not zero. Example: total 30, paid 35, change -5, tip 5. Unticking sets the tip
        // back to zero.
        _chkExceedToTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && _changeAmount != 0 && _changeAmount != _orderTotal) {
                    _tipAmount = _changeAmount * -1;
                    _lblTotalTip.setText(Parameters.MoneyFormatNoSymbol.format(_tipAmount));
                }else {
                    _tipAmount = 0;
                    _lblTotalTip.setText(_strZero);
                }
            }
        });

        // One popup per currency button, each holding an item for every currency; the item id is
        // its list position plus one, and the click position indexes CurrencyList directly.
        final QuickAction quickAction1 = new QuickAction(this, 1);
        final QuickAction quickAction2 = new QuickAction(this, 1);
        final QuickAction quickAction3 = new QuickAction(this, 1);

        final ActionItem[] currencyItem = new ActionItem[Parameters.CurrencyList.size()];
        int i = 0;
        for(Currencies c: Parameters.CurrencyList) {
            currencyItem[i] = new ActionItem(i+1, c.Code, null);
            quickAction1.addActionItem(currencyItem[i]);
            quickAction2.addActionItem(currencyItem[i]);
            quickAction3.addActionItem(currencyItem[i]);
            i++;
        }

        // With more than one currency the three buttons show the first code; with only one they
        // are hidden and the change label takes their room with weight 65.
        if(Parameters.CurrencyList.size() > 1) {
            _btnCur1.setText(currencyItem[0].getTitle());
            _btnCur2.setText(currencyItem[0].getTitle());
            _btnCur3.setText(currencyItem[0].getTitle());
        }else {
            _btnCur1.setVisibility(View.GONE);
            _btnCur2.setVisibility(View.GONE);
            _btnCur3.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 65f);
            _lblChange.setLayoutParams(params);
        }

        AndroidOperations.hideInputMethod(this, _txtAmount);

        // Listeners are set only after the server has cleared earlier pays, so until then the
        // buttons and list do nothing.
        Wcf_ClearPays(new AndroidOperations.ResultInterface() {
            @Override
            public void ResultOk() {
                if(quickAction1 != null) {
                    quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            // The first button only converts the displayed order total; the second
                            // and third change _currency, see SetCurrency.
                            SetCurrency(1, pos);
                            _btnCur1.setText(currencyItem[pos].getTitle());
                        }
                    });
                    quickAction1.setOnDismissListener(new QuickAction.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
                if(quickAction2 != null) {
                    quickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            SetCurrency(2, pos);
                            _btnCur2.setText(currencyItem[pos].getTitle());
                        }
                    });
                    quickAction2.setOnDismissListener(new QuickAction.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
                if(quickAction3 != null) {
                    quickAction3.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            SetCurrency(3, pos);
                            _btnCur3.setText(currencyItem[pos].getTitle());
                        }
                    });
                    quickAction3.setOnDismissListener(new QuickAction.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }

                if(_btnCancel != null) {
                    _btnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Shares the two-second lock with Accept, so a quick second tap is
                            // ignored.
                            if (_pressed) return;

                            _pressed = true;
                            _timerPressed.start();

                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                }

                if(_btnRemove != null) {
                    _btnRemove.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Puts the screen back to its starting state: first currency on every
                            // button, tip box unticked, no local lines and no table rows, then
                            // recomputes totals and shows the total in the first currency again.
                            _btnCur1.setText(Parameters.CurrencyList.get(0).Code);
                            _btnCur2.setText(Parameters.CurrencyList.get(0).Code);
                            _btnCur3.setText(Parameters.CurrencyList.get(0).Code);
                            _chkExceedToTip.setChecked(false);
                            _tableDataPays.clear();
                            _tablePays.removeAllViews();
                            _tablePays.removeAllViewsInLayout();
                            UpdateAmounts();
                            _lblOrderTotal.setText(Parameters.CurrencyList.get(0).AbbrSymbol +
                                    " " + Parameters.MoneyFormatNoSymbol.format(_orderTotal));

                            // A null callback skips the _currency reset and the listener setup
                            // done on the first clear; AddPrepay is called straight after, without
                            // waiting for the clear to be answered, and puts the prepaid lines
                            // back.
                            Wcf_ClearPays(null);
                            AddPrepay();
                        }
                    });
                }

                if(_btnAccept != null) {
                    _btnAccept.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AcceptPay();
                        }
                    });
                }

                if(_btnTip != null) {
                    _btnTip.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The typed tip comes back through onActivityResult under request code
                            // 6.
                            Intent intent = new Intent(ShowPayment.this, AskPriceAct.class);
                            startActivityForResult(intent, 6);
                        }
                    });
                }

                if(_btnCur1 != null) {
                    _btnCur1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each popup opens anchored to the button that was tapped.
                            quickAction1.show(v);
                            quickAction1.setAnimStyle(4);
                        }
                    });
                }

                if(_btnCur2 != null) {
                    _btnCur2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quickAction2.show(v);
                            quickAction2.setAnimStyle(4);
                        }
                    });
                }

                if(_btnCur3 != null) {
                    _btnCur3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quickAction3.show(v);
                            quickAction3.setAnimStyle(4);
                        }
                    });
                }

                // Loads the payment methods only after every listener is in place.
                ShowPayment.this.runOnUiThread(() -> PrepareDataForm());
            }
        });

        // Runs right away, before the clear reply arrives, so the prepaid pays are sent to the
        // server without waiting for the clear.
        AddPrepay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // _txtAmount is only set in portrait, hence the null check.
        if(_txtAmount != null) AndroidOperations.hideInputMethod(this, _txtAmount);
    }

    /**
     * A null reply, a reply whose SerialIdOk is false, or a failed call closes the activity with
     * result 1. On success with a callback, _currency goes back to the first currency before the
     * callback runs; with null nothing else happens.
     */
    private void Wcf_ClearPays(AndroidOperations.ResultInterface resultFunc) {
        OkHttpStuff.CallbackResult callback = new OkHttpStuff.CallbackResult() {
            public void CallbackOk(String result, Object param) {
                if(result == null) {
                    setResult(1);
                    finish();
                }else {
                    Gson gson = new Gson();
                    GenericResult state = gson.fromJson(result, GenericResult.class);
                    if(state.SerialIdOk == false) {
                        setResult(1);
                        finish();
                    }else {
                        if(resultFunc != null) {
                            _currency = Parameters.CurrencyList.get(0);
                            resultFunc.ResultOk();
                        }
                    }
                }
            }

            public void CallbackFailure() {
                AndroidOperations.AppendLog("ShowPayment - (ClearPays) DISCONNECT");
                setResult(1);
                finish();
            }
        };

        WcfOperations wcf = new WcfOperations();
        wcf.ClearPays(callback, this);
    }

    /**
     * Accept needs at least one line, and the positive amounts, each at its rate, must reach the
     * order total. The gateway amount counts only non-prepaid lines of the gateway method.
     */
    private void AcceptPay() {
        // Starts the same two-second lock as Cancel, even when the check below fails.
        if (_pressed) return;

        _pressed = true;
        _timerPressed.start();

        if(_tableDataPays.size() > 0) {
            double totalPayed = 0;
            double totalToPaymentGtw = 0;
            for(PayLine p: _tableDataPays) {
                // Zero or negative amounts count neither toward the total nor toward the gateway
                // amount.
                if(p.PayAmount > 0) {
                    totalPayed += p.PayAmount * p.PayCurrencyRate;
                    if(Parameters.PaymentGatewayMethod.equals(p.PayMethod)) {
                        if(p.IsPrepaid == false)
                            totalToPaymentGtw += p.PayAmount * p.PayCurrencyRate;
                    }
                }
            }

            if(totalPayed < _orderTotal) {
                _andOp = new AndroidOperations(ShowPayment.this);
                _andOp.ShowMessage(getString(R.string.ShowPayment), getString(R.string.ShowPaymentNoEnought));
            }else {
                // _chargeToRoom belongs to the last tapped method, not to every line.
                if(_chargeToRoom ) {
                    if(_screenHotel == 0) {
                        // Screen 1 is passed on to the room selection; every path uses request
                        // code 5.
                        Intent intent = new Intent(ShowPayment.this, ShowSelectRoomAct.class);
                        intent.putExtra("directPayment", false);
                        intent.putExtra("orderTotal", _orderTotal);
                        intent.putExtra("change", _changeAmount);
                        intent.putExtra("tip", _tipAmount);
                        intent.putExtra("screenHotel", 1);
                        intent.putExtra("currencyCode", _currency.Code);
                        intent.putExtra("totalPaymentGateway", totalToPaymentGtw);
                        startActivityForResult(intent, 5);
                    }else {
                        Intent intent = new Intent(ShowPayment.this, ShowSelectTicketAct.class);
                        intent.putExtra("directPayment", false);
                        intent.putExtra("orderTotal", _orderTotal);
                        intent.putExtra("change", _changeAmount);
                        intent.putExtra("tip", _tipAmount);
                        intent.putExtra("currencyCode", _currency.Code);
                        intent.putExtra("totalPaymentGateway", totalToPaymentGtw);
                        startActivityForResult(intent, 5);
                    }
                }else {
                    Intent intent = new Intent(ShowPayment.this, ShowSelectTicketAct.class);
                    intent.putExtra("directPayment", false);
                    intent.putExtra("orderTotal", _orderTotal);
                    intent.putExtra("change", _changeAmount);
                    intent.putExtra("tip", _tipAmount);
                    intent.putExtra("currencyCode", _currency.Code);
                    intent.putExtra("totalPaymentGateway", totalToPaymentGtw);
                    startActivityForResult(intent, 5);
                }
            }
        }else {
            _andOp = new AndroidOperations(ShowPayment.this);
            _andOp.ShowMessage(getString(R.string.ShowPayment), getString(R.string.ShowPaymentNoEnought));
        }
    }

    /**
     * Shows the total, then asks the server for the payment methods and builds the list from them.
     * Each method's charge-to-room, exceed-to-tip and exceed-total flags go into maps keyed by
     * code, which the click handler reads.
     */
    private void PrepareDataForm() {
        _lblOrderTotal.setText(Parameters.CurrencyList.get(0).AbbrSymbol + " " + Parameters.MoneyFormatNoSymbol.format(_orderTotal));

        OkHttpStuff.CallbackResult callBack = new OkHttpStuff.CallbackResult() {
            public void CallbackOk(String result, Object param) {
                if(result == null) {
                    setResult(1);
                    finish();
                }else {
                    Type listType = new TypeToken<List<PaymentMethodLine>>(){}.getType();
                    Gson gson = new Gson();

                    final Map<String, Boolean> chargeToRoom = new HashMap<>();
                    final Map<String, Boolean> exceedToTip = new HashMap<>();
                    final Map<String, Boolean> exceedTotal = new HashMap<>();

                    List<PaymentMethodLine> list = gson.fromJson(result, listType);
                    // An empty list leaves the list view without an adapter, so no method can be
                    // tapped.
                    if(list.size() > 0) {
                        Iterator<PaymentMethodLine> it = list.iterator();
                        ArrayList<String> tableData = new ArrayList<>();
                        while (it.hasNext()) {
                            PaymentMethodLine pm = it.next();

                            chargeToRoom.put(pm.Code, pm.ChargeToRoom);
                            exceedToTip.put(pm.Code, pm.ExceedToTip);
                            exceedTotal.put(pm.Code, pm.ExceedTotal);

                            // The smart cash drawer's method is not offered in the list
                            if(!Parameters.SmartCashDrawer || !Objects.equals(pm.Code, Parameters.CurrentCashMethod))
                                tableData.add(pm.Code);
                            // If several methods are flagged as gateway, the last one in the list
                            // is kept.
                            if(pm.PaymentGateway) Parameters.PaymentGatewayMethod = pm.Code;
                        }

                        // All UI work below is posted to the UI thread because this callback may
                        // run on another one.
                        _adapter = new PayMethodsAdapter(ShowPayment.this, -1, tableData);

                        ShowPayment.this.runOnUiThread(() -> {
                            _listView.setAdapter(_adapter);
                            _listView.setOnItemClickListener((parent, view, position, id) -> {
                                // Clicks are ignored once the order is fully paid and while a pay
                                // is waiting for the server. _clickedList is cleared when the
                                // server confirms, or when AddPay rejects an amount over the
                                // total or finds nothing to pay.
                                if(_orderTotal <= _totalPayed) return;
                                if(_clickedList) return;
                                _clickedList = true;

                                _adapter.setSelectedPosition(position);
                                _currentSelMethod = _adapter.getItem(position);
                                // Boolean.TRUE.equals makes a missing or null flag read as false.
                                _chargeToRoom = Boolean.TRUE.equals(chargeToRoom.get(_currentSelMethod));
                                _exceedToTip = Boolean.TRUE.equals(exceedToTip.get(_currentSelMethod));
                                _exceedTotal = Boolean.TRUE.equals(exceedTotal.get(_currentSelMethod));
                                AddPay();
                            });
                        });
                    }
                }
            }

            public void CallbackFailure() {
                AndroidOperations.AppendLog("ShowPayment - (PrepareDataForm) DISCONNECT");
                setResult(1);
                finish();
            }
        };

        WcfOperations wcf = new WcfOperations();
        wcf.GetPaymentMethods(callBack, ShowPayment.this);
    }

    /**
     * Turns each prepaid amount of the current order into a pay line in the first currency marked
     * IsPrepaid, and sends it to the server. Lines enter _tableDataPays at once, so the
     * UpdateAmounts call at the end already counts them; their table rows appear only when the
     * server confirms.
     */
    private void AddPrepay() {
        if(AndroidOperations.OrderData.CustomerPrepaid == null) return;

        // Prepaid amounts are recorded in the first currency whatever currency is selected.
        _currency = Parameters.CurrencyList.get(0);

        for(FreezeCustomerPrepaid c: AndroidOperations.OrderData.CustomerPrepaid) {
            final PayLine line = new PayLine();
            line.PayAmount = c.Amount;
            line.PayMethod = c.PaymentMethod;
            line.PayChargeToRoom = false;
            line.PayExceedToTip = false;
            line.PayCurrency = _currency.Code;
            line.PayCurrencyDescription = _currency.AbbrSymbol;
            line.PayCurrencyRate = _currency.Rate;
            line.PayDecimals = _currency.Decimals;
            line.IsPrepaid = true;

            _tableDataPays.add(line);

            OkHttpStuff.CallbackResult callback = new OkHttpStuff.CallbackResult() {
                public void CallbackOk(String result, Object param) {
                    if (result == null) {
                        setResult(1);
                        finish();
                    } else {
                        Gson gson = new Gson();
                        GenericResult state = gson.fromJson(result, GenericResult.class);
                        if (state.SerialIdOk == false) {
                            setResult(1);
                            finish();
                        } else {
                            ShowPayment.this.runOnUiThread(() -> {
                                TableRow row = new TableRow(ShowPayment.this);
                                row.setWeightSum(100);

                                TextView col1 = new TextView(ShowPayment.this);
                                col1.setGravity(Gravity.START);
                                col1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                col1.setText(line.PayMethod);

                                TextView col2 = new TextView(ShowPayment.this);
                                col2.setGravity(Gravity.END);
                                col2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                col2.setText(Parameters.MoneyFormatNoSymbol.format(line.PayAmount));

                                row.addView(col1);
                                row.addView(col2);

                                _tablePays.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            });
                        }
                    }
                }

                public void CallbackFailure() {
                    AndroidOperations.AppendLog("ShowPayment - (AddPrepay) DISCONNECT");
                    setResult(1);
                    finish();
                }
            };

            WcfOperations wcf = new WcfOperations();
            // One request per prepaid amount; each has its own callback that adds its row.
            wcf.AddOrderPay(line.PayMethod, line.PayAmount, line.PayChargeToRoom, line.PayCurrency,
                    line.PayCurrencyDescription, line.PayCurrencyRate, line.PayDecimals, callback, this);
        }

        UpdateAmounts();
    }

    /**
     * Builds a pay line for the tapped method from the typed amount, in the current currency, and
     * sends it. The list stays locked by _clickedList until the server confirms or the amount is
     * dropped here.
     */
    private void AddPay() {
        // Ticking the box fires its listener, which sets the tip from the change as it stands
        // before this pay.
        if(_exceedToTip) _chkExceedToTip.setChecked(true);

        double amount = 0;
        try {
            // Any parse error, including an empty field, yields zero, which leads to the case
            // below.
            amount = Double.parseDouble(_txtAmount.getText().toString());
        }catch (Exception ex) {
            amount = 0;
        }

        // An empty, unreadable or zero amount pays the remaining change in the selected currency.
        // Example: total 30, paid 20, amount 10. Once change is zero or negative, nothing is added
        // and the field is just cleared.
        if(amount == 0) amount = _changeAmount / _currency.Rate;

        if(amount > 0) {
            // Methods flagged exceed-total refuse more than what is still owed in the chosen
            // currency. Example: change 10, rate 2, so anything above 5 is dropped and the list is
            // unlocked.
            if(_exceedTotal && amount > _changeAmount / _currency.Rate) {
                _clickedList = false;
                return;
            }

            final PayLine line = new PayLine();
            line.PayAmount = amount;
            line.PayMethod = _currentSelMethod;
            line.PayChargeToRoom = _chargeToRoom;
            line.PayExceedToTip = _exceedToTip;
            line.PayCurrency = _currency.Code;
            line.PayCurrencyDescription = _currency.AbbrSymbol;
            line.PayCurrencyRate = _currency.Rate;
            line.PayDecimals = _currency.Decimals;
            line.IsPrepaid = false;

            // Added locally before the server answers; the totals are recomputed only in the
            // confirmation callback.
            _tableDataPays.add(line);

            // Copied into a final local so the callback lambda can use it.
            final double finalAmount = amount;
            OkHttpStuff.CallbackResult callback = new OkHttpStuff.CallbackResult() {
                public void CallbackOk(String result, Object param) {
                    if(result == null) {
                        setResult(1);
                        finish();
                    } else {
                        Gson gson = new Gson();
                        GenericResult state = gson.fromJson(result, GenericResult.class);
                        if (state.SerialIdOk == false) {
                            setResult(1);
                            finish();
                        } else {
                            ShowPayment.this.runOnUiThread(() -> {
                                UpdateAmounts();

                                TableRow row = new TableRow(ShowPayment.this);
                                row.setWeightSum(100);

                                TextView col1 = new TextView(ShowPayment.this);
                                col1.setGravity(Gravity.LEFT);
                                col1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                // Matches this line's method because new taps are refused until
                                // _clickedList is cleared below.
                                col1.setText(_currentSelMethod);

                                TextView col2 = new TextView(ShowPayment.this);
                                col2.setGravity(Gravity.RIGHT);
                                col2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                col2.setText(Parameters.MoneyFormatNoSymbol.format(finalAmount));

                                row.addView(col1);
                                row.addView(col2);

                                _tablePays.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                // Clears the typed amount so the next tap pays the remaining
                                // change again.
                                if(!_txtAmount.getText().toString().equals("")) _txtAmount.setText("");
                                AndroidOperations.hideInputMethod(ShowPayment.this, _txtAmount);
                                // Unlocks the method list only after the row and totals are shown.
                                _clickedList = false;
                            });
                        }
                    }
                }

                public void CallbackFailure() {
                    AndroidOperations.AppendLog("ShowPayment - (AddPay) DISCONNECT");
                    setResult(1);
                    finish();
                }
            };

            WcfOperations wcf = new WcfOperations();
            wcf.AddOrderPay(line.PayMethod, line.PayAmount, line.PayChargeToRoom, line.PayCurrency,
                    line.PayCurrencyDescription, line.PayCurrencyRate, line.PayDecimals, callback, this);
        }else {
            // Reached when nothing is owed and no amount was typed, or when the typed amount is
            // negative.
            if(!_txtAmount.getText().toString().equals("")) _txtAmount.setText("");
            AndroidOperations.hideInputMethod(this, _txtAmount);
            _clickedList = false;
        }
    }

    private void UpdateAmounts() {
        _totalPayed = 0;
        for(PayLine p: _tableDataPays) {
            _totalPayed += p.PayAmount * p.PayCurrencyRate;
        }
        _lblTotalPayed.setText(Parameters.MoneyFormatNoSymbol.format(_totalPayed));

        double change = _orderTotal - _totalPayed;
        _lblChange.setText(Parameters.MoneyFormatNoSymbol.format(change));
        _changeAmount = change;

        if(change <= 0) {
            _lblChange.setBackgroundColor(Color.GREEN);
            _lblChange.setTextColor(Color.BLACK);
        }else {
            _lblChange.setTextColor(Color.WHITE);
            _lblChange.setBackgroundColor(Color.RED);
        }

        // Any other case sets the tip to zero, which also drops a tip typed on the tip screen.
        if(_exceedToTip && _chkExceedToTip.isChecked() && change != 0) {
            _tipAmount = change * -1;
            _lblTotalTip.setText(Parameters.MoneyFormatNoSymbol.format(_tipAmount));
        }else {
            _tipAmount = 0;
            _lblTotalTip.setText(_strZero);
        }
    }

    /**
     * line is the button number from 1 to 3 and pos an index into CurrencyList. Button 1 only
     * converts the total label, for example 30 at rate 1.5 shows 20; button 2 sets the currency
     * for new lines; button 3 sets it too and shows the change in the new currency, or the zero
     * text when nothing has been paid.
     */
    private void SetCurrency(int line, int pos) {
        Currencies newCurrency = Parameters.CurrencyList.get(pos);
        switch (line) {
            case 1:
                _lblOrderTotal.setText(newCurrency.AbbrSymbol + " " + Parameters.MoneyFormatNoSymbol.format(_orderTotal / newCurrency.Rate));
                break;
            case 2:
                _currency = newCurrency;
                break;
            case 3:
                _currency = newCurrency;
                if(_lblTotalPayed.getText().equals(_strZero))
                    _lblChange.setText(_lblTotalPayed.getText());
                else
                    _lblChange.setText(newCurrency.AbbrSymbol + " " + Parameters.MoneyFormatNoSymbol.format(_changeAmount / newCurrency.Rate));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 from any child screen closes this one with result 1 as well.
        if(resultCode == 1) {
            AndroidOperations.AppendLog("BackToMain FROM:" + this.toString());
            setResult(1);
            finish();
            return;
        }

        switch (requestCode) {
            case 5:
                // A finished room or ticket selection closes this screen with RESULT_OK.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    double newPrice = data.getDoubleExtra("newPrice", 0);
                    // Unticking first matters: the box listener sets the tip to zero, and the
                    // typed value set after it then stays.
                    _chkExceedToTip.setChecked(false);
                    _tipAmount = newPrice;
                    _lblTotalTip.setText(Parameters.MoneyFormatNoSymbol.format(_tipAmount));
                }
                break;
        }
    }
}
