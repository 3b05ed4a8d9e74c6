package com.peltera.watchface.faceify.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.utils.DateFormatter;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The app's own drawing of the watch face into a square Bitmap, as the settings in Faceify_Prefs
 * describe it. The settings preview and the preview dialog pass their ImageView and keep the face
 * live with start() and endWatchRefresh(); the widgets pass no ImageView (isWidget) and take the
 * Bitmap with getWidgetBitmap() after each onDraw().
 *
 * Each onDraw reads the settings again, so a redraw always shows what is stored; the set… methods
 * reload one part of them and are what the settings screen calls when that part changes.
 */
public class DrawWatchFace {

    private final String TAG = "DrawWatchFace";
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private final String[] ROMAN = {"XII", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI"};

    private Context context;
    private ImageView imageView;
    private boolean isWidget;
    private int size;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;

    private Bitmap watchBitmap;
    private Canvas canvas;
    private Bitmap backgroundBitmap;
    private int backgroundImageSelection = -2;
    private boolean watchfaceReady = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    private int updateTime = 1000;
    private boolean isSmoothSwitch;

    private TimeZone analogTimeZone = TimeZone.getDefault();
    private TimeZone digitalTimeZone = TimeZone.getDefault();
    private String dateString = "";
    private String tempString = "";
    private String weatherString = "";
    private String phoneBattery = "-%";
    private int stepsTotal;

    private boolean isAmbient;
    private int screenMode;

    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int size) {
        this.context = context;
        this.imageView = imageView;
        this.isWidget = isWidget;
        this.size = size;
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
    }

    /**
     * The face of the settings preview and the preview dialog: drawn once into the ImageView, then
     * kept live by the refresh loop.
     */
    public void createWatch() {
        Log.d(TAG, "createWatch()");
        createBitmap();
        imageView.setImageBitmap(watchBitmap);
        onDraw();
        watchfaceReady = true;
        // Tells StepService that a live face is there to refresh; SettingsFragment clears it.
        prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
        start();
    }

    /**
     * The face of the widgets: no ImageView and no refresh loop; UpdateWidgetsService redraws it.
     */
    public void createWatchWidget() {
        Log.d(TAG, "createWatchWidget()");
        createBitmap();
        onDraw();
        // Ready only once drawn: the service builds this face off the main thread.
        watchfaceReady = true;
    }

    private void createBitmap() {
        watchBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(watchBitmap);
        setBackgroundImage();
    }

    public boolean isWatchfaceReady() {
        return watchfaceReady;
    }

    public Bitmap getWidgetBitmap() {
        return watchBitmap;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onDraw();
            // Smooth seconds redraw every updateTime ms; otherwise on the next whole second.
            long delay = isSmoothSwitch && !isAmbient ? updateTime : 1000 - System.currentTimeMillis() % 1000;
            refreshHandler.postDelayed(this, delay);
        }
    };

    /**
     * Starts (or restarts) the refresh loop on the main looper. Widgets have none.
     */
    public void start() {
        refreshHandler.removeCallbacks(refreshRunnable);
        if (!isWidget) {
            refreshHandler.post(refreshRunnable);
        }
    }

    public void endWatchRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    public void updateSeconds() {
        isSmoothSwitch = sharedPrefs.getBoolean("isSmoothSwitch", false);
        updateTime = sharedPrefs.getInt("updateTime", 30);
    }

    public void setTimeZones() {
        analogTimeZone = getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default"));
        digitalTimeZone = getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default"));
    }

    // The settings store the literal "default" for the phone's own zone.
    private TimeZone getTimeZone(String id) {
        return "default".equals(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    /**
     * Today's date in the digital time zone, in the stored format (the spinner position plus one).
     */
    public void setDateStrings() {
        Calendar calendar = Calendar.getInstance(digitalTimeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        String[] dateFormats = new DateFormatter(calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), false).getDateFormats();
        dateString = dateFormats[sharedPrefs.getInt("dateFormat", 2) - 1];
    }

    /**
     * WeatherService keeps currentTemp in Celsius; it is shown in the chosen unit.
     */
    public void setTemp() {
        int currentTemp = sharedPrefs.getInt("currentTemp", 0);
        tempString = sharedPrefs.getBoolean("isFarenheitRadio", false)
                ? Math.round(currentTemp * 9 / 5f + 32) + "°F" : currentTemp + "°C";
    }

    /**
     * The complication values: the weather (a Yahoo condition code, -1 when unknown), the day's
     * steps and the phone's battery.
     */
    public void setWeather() {
        int condition = sharedPrefs.getInt("weatherCondition", -1);
        if (condition < 0 || condition > 47) {
            weatherString = "-";
        } else if (condition <= 4 || (condition >= 37 && condition <= 39) || condition == 45 || condition == 47) {
            weatherString = "Storm";
        } else if (condition <= 12 || condition == 17 || condition == 18 || condition == 35 || condition == 40) {
            weatherString = "Rain";
        } else if (condition <= 16 || (condition >= 41 && condition <= 43) || condition == 46) {
            weatherString = "Snow";
        } else if (condition <= 22) {
            weatherString = "Fog";
        } else if (condition <= 24) {
            weatherString = "Wind";
        } else if (condition == 25) {
            weatherString = "Cold";
        } else if (condition == 36) {
            weatherString = "Hot";
        } else if (condition <= 30 || condition == 44) {
            weatherString = "Cloudy";
        } else {
            weatherString = "Clear";
        }
        stepsTotal = sharedPrefs.getInt("stepsTotal", 0);
        phoneBattery = sharedPrefs.getString("phoneBattery", "-%");
    }

    /**
     * Ambient drawing (inAmbientMode or isAlwaysAmbient) by screenMode: 0 outline in the ambient
     * colour, 1 full colour, 2 grayscale. Ambient faces have no seconds hand and no animation.
     */
    public void setAmbientScreenColors() {
        isAmbient = sharedPrefs.getBoolean("inAmbientMode", false)
                || sharedPrefs.getBoolean("isAlwaysAmbient", false);
        screenMode = sharedPrefs.getInt("screenMode", 0);
    }

    /**
     * Loads the chosen background image at the face's size: 0 is the user's own image, 1 and up
     * the images_background entry at that index (entry 0 of that array is the "add" tile).
     */
    public void setBackgroundImage() {
        backgroundImageSelection = sharedPrefs.getInt("backgroundImageSelection", 1);
        Bitmap image = null;
        if (backgroundImageSelection == 0) {
            File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "PelteRa/WatchFaces/images");
            image = BitmapFactory.decodeFile(new File(imagePath, "background_image.jpg").getAbsolutePath());
        } else if (backgroundImageSelection > 0) {
            TypedArray images = context.getResources().obtainTypedArray(R.array.images_background);
            int resourceId = images.getResourceId(backgroundImageSelection, 0);
            images.recycle();
            if (resourceId != 0) {
                image = BitmapFactory.decodeResource(context.getResources(), resourceId);
            }
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = image != null ? Bitmap.createScaledBitmap(image, size, size, true) : null;
    }

    public void recycleAllBitmaps() {
        endWatchRefresh();
        watchfaceReady = false;
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (watchBitmap != null) {
            watchBitmap.recycle();
        }
    }

    /**
     * Draws the face once at the current time, with the settings as they are stored now.
     */
    public void onDraw() {
        if (watchBitmap == null || watchBitmap.isRecycled()) {
            return;
        }
        setTimeZones();
        setDateStrings();
        setTemp();
        setWeather();
        setAmbientScreenColors();
        updateSeconds();
        // The widgets are not told when the image changes, so a new selection is loaded here.
        if (sharedPrefs.getInt("backgroundImageSelection", 1) != backgroundImageSelection) {
            setBackgroundImage();
        }

        long now = System.currentTimeMillis();
        float center = size / 2f;
        float radius = size / 2f;
        boolean outline = isAmbient && screenMode == 0;

        int backgroundColor = color(sharedPrefs.getInt("backgroundColorPicker", resColor(R.color.background1)));
        int background2Color = color(sharedPrefs.getInt("background2ColorPicker", resColor(R.color.background2)));
        int highlight1Color = color(sharedPrefs.getInt("highlight1ColorPicker", resColor(R.color.highlight1)));
        int highlight2Color = color(sharedPrefs.getInt("highlight2ColorPicker", resColor(R.color.highlight2)));
        int textColor = color(sharedPrefs.getInt("textColorPicker", resColor(R.color.text)));

        // Backgrounds: the dial colour (shaded towards the edge with isBackgroundSwitch), the image
        // tinted by the second background colour and turned by rotateDegree (and by the animation),
        // and a bezel in the second background colour with isBackground2Switch.
        paint.reset();
        paint.setAntiAlias(true);
        watchBitmap.eraseColor(outline ? Color.BLACK : backgroundColor);
        if (!outline) {
            if (backgroundBitmap != null) {
                float degrees = sharedPrefs.getInt("rotateDegree", 345);
                if (sharedPrefs.getBoolean("isAnimated", false) && !isAmbient) {
                    degrees += (now % 360000) / 1000f * sharedPrefs.getInt("animationSpeed", 3) * 6;
                }
                ColorMatrix matrix = new ColorMatrix();
                if (isAmbient && screenMode == 2) {
                    matrix.setSaturation(0);
                }
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(Color.red(background2Color) / 255f, Color.green(background2Color) / 255f,
                        Color.blue(background2Color) / 255f, 1);
                matrix.postConcat(tint);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                canvas.save();
                canvas.rotate(degrees, center, center);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                canvas.restore();
                paint.setColorFilter(null);
            }
            if (sharedPrefs.getBoolean("isBackgroundSwitch", false)) {
                paint.setShader(new RadialGradient(center, center, radius * 1.42f,
                        Color.TRANSPARENT, Color.argb(200, 0, 0, 0), Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, size, size, paint);
                paint.setShader(null);
            }
            if (sharedPrefs.getBoolean("isBackground2Switch", false)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius * 0.08f);
                paint.setColor(background2Color);
                canvas.drawCircle(center, center, radius * 0.96f, paint);
            }
        }

        // Ticks: hours in the first highlight colour, minutes in the second.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 60; i++) {
            boolean hour = i % 5 == 0;
            paint.setColor(hour ? highlight1Color : highlight2Color);
            paint.setStrokeWidth(radius * (hour ? 0.03f : 0.012f));
            double angle = Math.toRadians(i * 6);
            float inner = radius * (hour ? 0.84f : 0.9f);
            float outer = radius * 0.95f;
            canvas.drawLine(center + (float) Math.sin(angle) * inner, center - (float) Math.cos(angle) * inner,
                    center + (float) Math.sin(angle) * outer, center - (float) Math.cos(angle) * outer, paint);
        }

        // Numbers, arabic or roman, in the numbers colour.
        if (sharedPrefs.getBoolean("isNumbersSwitch", true)) {
            boolean roman = sharedPrefs.getBoolean("isRomanRadio", true);
            setTextPaint(color(sharedPrefs.getInt("numberColorPicker", resColor(R.color.text))),
                    radius * 0.13f, Typeface.DEFAULT, outline);
            for (int i = 0; i < 12; i++) {
                double angle = Math.toRadians(i * 30);
                canvas.drawText(roman ? ROMAN[i] : String.valueOf(i == 0 ? 12 : i),
                        center + (float) Math.sin(angle) * radius * 0.7f,
                        center - (float) Math.cos(angle) * radius * 0.7f + radius * 0.045f, paint);
            }
        }

        Calendar digital = Calendar.getInstance(digitalTimeZone);
        digital.setTimeInMillis(now);

        // The digital time, in 12 or 24 h, with the date below it, in the text colour; the second
        // glow lies under the time.
        if (sharedPrefs.getBoolean("isDigitalSwitch", true)) {
            boolean armyTime = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
            int hour = digital.get(Calendar.HOUR_OF_DAY);
            if (!armyTime) {
                hour = hour % 12 == 0 ? 12 : hour % 12;
            }
            int minute = digital.get(Calendar.MINUTE);
            String time = (armyTime && hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
            if (sharedPrefs.getBoolean("isGlow1Switch", true) && !outline) {
                setTextPaint(withAlpha(color(sharedPrefs.getInt("glow1ColorPicker", resColor(R.color.highlight1))), 140),
                        radius * 0.24f, Typeface.DEFAULT_BOLD, true);
                paint.setStrokeWidth(radius * 0.05f);
                canvas.drawText(time, center, center - radius * 0.28f, paint);
            }
            setTextPaint(textColor, radius * 0.24f, Typeface.DEFAULT_BOLD, outline);
            canvas.drawText(time, center, center - radius * 0.28f, paint);
        }
        if (sharedPrefs.getBoolean("isDateSwitch", true)) {
            setTextPaint(textColor, radius * 0.1f, Typeface.DEFAULT, outline);
            canvas.drawText(dateString, center, center - radius * 0.12f, paint);
        }

        // Complications: the phone's battery, the watch's (which the phone does not know), the
        // day's steps and the weather.
        if (sharedPrefs.getBoolean("isDrawCompsSwitch", true)) {
            String batteries = (sharedPrefs.getBoolean("isPhoneSwitch", false) ? "P " + phoneBattery + "  " : "")
                    + (sharedPrefs.getBoolean("isWatchSwitch", false) ? "W -%" : "");
            String stepsWeather = (sharedPrefs.getBoolean("isStepSwitch", false) ? stepsTotal + "  " : "")
                    + (sharedPrefs.getBoolean("isWeatherSwitch", false) ? weatherString + " " + tempString : "");
            setTextPaint(textColor, radius * 0.09f, Typeface.DEFAULT, outline);
            canvas.drawText(batteries.trim(), center, center + radius * 0.36f, paint);
            canvas.drawText(stepsWeather.trim(), center, center + radius * 0.5f, paint);
        }

        // The analog hands in the analog time zone, each over its glow.
        if (sharedPrefs.getBoolean("isAnalogSwitch", true)) {
            Calendar analog = Calendar.getInstance(analogTimeZone);
            analog.setTimeInMillis(now);
            float seconds = analog.get(Calendar.SECOND)
                    + (isSmoothSwitch ? analog.get(Calendar.MILLISECOND) / 1000f : 0);
            float minutes = analog.get(Calendar.MINUTE) + seconds / 60f;
            float hours = analog.get(Calendar.HOUR) + minutes / 60f;
            boolean glow = sharedPrefs.getBoolean("isGlowSwitch", true) && !outline;
            int glowColor = withAlpha(color(sharedPrefs.getInt("glowColorPicker", resColor(R.color.highlight1))), 120);

            drawHand(hours * 30, radius * 0.5f, radius * 0.07f, glow, glowColor,
                    color(sharedPrefs.getInt("hoursColorPicker", resColor(R.color.hours))), outline);
            drawHand(minutes * 6, radius * 0.78f, radius * 0.05f, glow, glowColor,
                    color(sharedPrefs.getInt("minutesColorPicker", resColor(R.color.minutes))), outline);
            if (!isAmbient) {
                drawHand(seconds * 6, radius * 0.88f, radius * 0.018f,
                        sharedPrefs.getBoolean("isGlow2Switch", true),
                        withAlpha(color(sharedPrefs.getInt("glow2ColorPicker", resColor(R.color.highlight2))), 120),
                        color(sharedPrefs.getInt("secondsColorPicker", resColor(R.color.seconds))), false);
            }
            paint.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setColor(highlight2Color);
            canvas.drawCircle(center, center, radius * 0.05f, paint);
        }

        if (imageView != null) {
            imageView.invalidate();
        }
    }

    private void drawHand(float degrees, float length, float width, boolean glow, int glowColor,
                          int handColor, boolean outline) {
        float center = size / 2f;
        canvas.save();
        canvas.rotate(degrees, center, center);
        if (glow) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(glowColor);
            canvas.drawRoundRect(new RectF(center - width * 1.6f, center - length - width,
                    center + width * 1.6f, center + width * 1.6f), width * 1.6f, width * 1.6f, paint);
        }
        paint.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(size * 0.006f);
        paint.setColor(handColor);
        canvas.drawRoundRect(new RectF(center - width / 2, center - length, center + width / 2,
                center + width / 2), width / 2, width / 2, paint);
        canvas.restore();
    }

    private void setTextPaint(int color, float textSize, Typeface typeface, boolean outline) {
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(outline ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(size * 0.004f);
    }

    /**
     * A colour as the ambient screen mode shows it: the ambient colour in outline mode, gray in
     * grayscale mode, itself otherwise.
     */
    private int color(int color) {
        if (!isAmbient || screenMode == 1) {
            return color;
        }
        if (screenMode == 0) {
            return sharedPrefs.getInt("ambientColorPicker", resColor(R.color.ambient));
        }
        int gray = (int) (Color.red(color) * 0.3f + Color.green(color) * 0.59f + Color.blue(color) * 0.11f);
        return Color.argb(Color.alpha(color), gray, gray, gray);
    }

    private int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private int resColor(int id) {
        return context.getResources().getColor(id);
    }
}
