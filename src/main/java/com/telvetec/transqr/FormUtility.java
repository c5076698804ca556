package com.telvetec.transqr;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form helpers shared by the loading tally, truck loading and truck unloading screens.
 */
public class FormUtility {

    public interface ScanListener {
        void onScan(String cnNo, String serial);
    }

    // Today as dd-MM-yyyy, as QuickBookingFragment shows it
    public static String today() {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%02d-%02d-%d", calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    public static String text(TextView view) {
        return view.getText().toString().trim();
    }

    public static void setSuggestions(AutoCompleteTextView input, List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(input.getContext(),
                android.R.layout.simple_dropdown_item_1line, names);
        input.setAdapter(adapter);
        if (input.hasFocus()) {
            adapter.getFilter().filter(input.getText());
        }
    }

    /**
     * Answers a suggestion lookup: keeps the items, offers their names as the field's suggestions
     * and, when asked, checks the typed name against them.
     */
    public static <R, T> Callback<R> suggestions(AutoCompleteTextView input, Function<R, List<T>> itemsOf,
                                                 Function<T, String> nameOf, Consumer<List<T>> keep, String checkError) {
        return new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                if (!input.isAttachedToWindow()) {
                    return;
                }
                List<T> items = response.isSuccessful() && response.body() != null ? itemsOf.apply(response.body()) : null;
                items = items != null ? items : new ArrayList<>();
                keep.accept(items);
                List<String> names = new ArrayList<>();
                for (T item : items) {
                    names.add(nameOf.apply(item));
                }
                setSuggestions(input, names);
                if (checkError != null) {
                    input.setError(codeOf(input, items, nameOf, nameOf) != null ? null : checkError);
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                Log.e("FormUtility", "Network error fetching suggestions: ", t);
            }
        };
    }

    // The code of the item whose name is typed in the field, or null
    public static <T> String codeOf(TextView input, List<T> items, Function<T, String> nameOf, Function<T, String> codeOf) {
        for (T item : items) {
            if (nameOf.apply(item).equalsIgnoreCase(text(input))) {
                return codeOf.apply(item);
            }
        }
        return null;
    }

    // Runs the action with the new text whenever the user types in the field
    public static void onTextChanged(TextView input, Consumer<String> action) {
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                action.accept(s.toString().trim());
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    public static void onFocusLost(View input, Runnable check) {
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                check.run();
            }
        });
    }

    /**
     * A hardware scanner types the label's QR text and then Enter: "cnNo,serial,CN Date : date".
     * The field is cleared and keeps the focus for the next label.
     */
    public static void onScan(EditText scanInput, ScanListener listener) {
        scanInput.setOnEditorActionListener((v, actionId, event) -> {
            // Enter arrives as a key down and a key up; the label is taken once
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            String[] parts = scanInput.getText().toString().trim().split(",");
            scanInput.setText("");
            scanInput.requestFocus();
            if (parts.length < 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
                scanInput.setError("Invalid QR code.");
            } else {
                scanInput.setError(null);
                listener.onScan(parts[0].trim(), parts[1].trim());
            }
            return true;
        });
    }

    // Rate x packets, or empty while the rate is not a number
    public static void setLabourAmount(EditText rateInput, TextView amountView, int packets) {
        try {
            float rate = Float.parseFloat(text(rateInput));
            amountView.setText(String.format(Locale.US, "%.2f", rate * packets));
        } catch (NumberFormatException e) {
            amountView.setText("");
        }
    }

    public static float parseFloat(TextView view) {
        try {
            return Float.parseFloat(text(view));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Rebuilds a CN table: a header row, then one row per CN, coloured where the CN has a colour. */
    public static void fillTable(TableLayout table, String[] headers, List<String[]> rows, List<String> colors) {
        table.removeAllViews();
        table.addView(row(table, headers, true));
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = row(table, rows.get(i), false);
            String color = colors == null ? null : colors.get(i);
            if (color != null && !color.isEmpty()) {
                try {
                    row.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    Log.e("FormUtility", "Invalid row colour: " + color);
                }
            }
            table.addView(row);
        }
    }

    private static TableRow row(TableLayout table, String[] cells, boolean header) {
        TableRow row = new TableRow(table.getContext());
        for (String cell : cells) {
            TextView textView = new TextView(table.getContext());
            textView.setText(cell == null ? "" : cell);
            textView.setPadding(12, 8, 12, 8);
            if (header) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(textView);
        }
        return row;
    }
}
