package dst.net.droid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/** Asks for a price; OK answers RESULT_OK with the double extra "newPrice". */
public class AskPriceAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askprice);

        final EditText txtPrice = (EditText)findViewById(R.id.askPriceTxt);
        findViewById(R.id.askPriceBtnOk).setOnClickListener(view -> {
            double price;
            try {
                price = Double.parseDouble(txtPrice.getText().toString());
            } catch (NumberFormatException ex) {
                // Nothing typed yet: the screen stays.
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("newPrice", price));
            finish();
        });
    }
}
