/*
 * Converts weather values into the units the user picked in settings, formats timestamps as UTC
 * text, and parses degree-minute-second coordinate strings. Every conversion method first reads
 * the preferred unit from shared preferences and returns a Pair of the value and its unit. When
 * the preferred unit matches the input unit, the value passes through unchanged; otherwise a fixed
 * factor is applied. The overloads with a splash flag call the plain conversion first and then
 * round the result down to coarse steps. convertCoordinates is static and needs no preferences,
 * which lets UpdateUtils call it while parsing station data.
 */
package valdaria.android.metar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import valdaria.android.metar.utils.enums.units.ClockUnit;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class UnitsConverter
{
	/**
	 * Default shared preferences, read on each call with no caching, so a changed setting takes
	 * effect on the next conversion.
	 */
	private SharedPreferences mPrefs;

	public UnitsConverter(Context context)
	{
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Only the M and FT source cases apply a factor, for example 1000 m with preference FT gives
	 * (3280.8, FT); the returned unit is always the preferred one.
	 */
	public Pair<Double, HeightUnit> height(double value, HeightUnit unit)
	{
		Pair<Double, HeightUnit> result = null;
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_HEIGHT, HeightUnit.getDefault().getString());
		HeightUnit newUnit = HeightUnit.fromString(preferenceUnit);
		
		if (newUnit != unit)
		{
			double newValue = 0.0f;
			
			switch(unit)
			{
				case M:
					if (newUnit == HeightUnit.FT)
					{
						newValue = 3.2808 * value;
					}
					break;
				case FT:
					if (newUnit == HeightUnit.M)
					{
						newValue = 0.3048 * value;
					}

				default:
					break;
			}
			
			result = new Pair<Double, HeightUnit>(newValue, newUnit);
		}
		else
		{
			result = new Pair<Double, HeightUnit>(value, unit);
		}
		
		return result;
	}
	
	/**
	 * Rounding works on the already converted value. M values above 50 and FT values above 100 are
	 * truncated to a multiple of 50 or 100: 237 m gives Math.round 237, long division 237 / 50 =
	 * 4, so 200; 3280.8 ft gives 3281 / 100 = 32, so 3200. Values at or below the threshold keep
	 * their fraction.
	 */
	public Pair<Double, HeightUnit> height(double value, HeightUnit unit, boolean splash)
	{
		Pair<Double, HeightUnit> result = height(value, unit);
		
		if (splash)
		{
			double height = result.first;
			int round = 0;
			switch (result.second)
			{
				case M:
					int toRoundHeightM = Double.valueOf(Math.round(result.first)).intValue();
					// values up to the threshold are kept as they are
					if (result.first > 50)
					{
						toRoundHeightM = ((int)(Math.round(result.first) / 50))*50;
						round = (toRoundHeightM / 10) * 10;
						height = round;
					}
					
					break;
				case FT:
					int toRoundHeightF = Double.valueOf(Math.round(result.first)).intValue();
					if (result.first > 100)
					{
						toRoundHeightF = ((int)(Math.round(result.first) / 100))*100;
						round = (toRoundHeightF / 10) * 10;
						height = round;
					}
					break;
			}
			
			result = new Pair<Double, HeightUnit>(height, result.second);
		}
		
		return result;
	}
	
	/**
	 * Converts to the preferred visibility unit first, then recomputes from the raw value when the
	 * source is M and newUnit is KM or MIL, for example 2000 m to KM gives 2.0. Other source units
	 * keep the preference result.
	 */
	public Pair<Double, VisibilityUnit> distance(double value, VisibilityUnit unit, VisibilityUnit newUnit)
	{
		Pair<Double, VisibilityUnit> result = visibility(value, unit);
		
		double newValue = result.first;

		switch(unit)
		{
			case M:
				if (newUnit == VisibilityUnit.KM)
				{
					newValue = 0.001 * value;
				}
				if (newUnit == VisibilityUnit.MIL)
				{
					newValue = 0.00062137 * value;
				}
				break;
			default:
				break;
		}
		
		// The newUnit pair is built only when the numbers differ. With value 0, or when the
		// preference already yields the same number, the visibility pair is returned with its own
		// unit.
		if (newValue != result.first)
		{
			result = new Pair<Double, VisibilityUnit>(newValue, newUnit);
		}
		
		return result;
	}
	
	/**
	 * Dividing by 0.0334211 and then by 1013.25 maps hPa to inHg: 1013.25 hPa gives about 29.92
	 * inHg. The INHG case multiplies back, so 29.92 gives about 1013.2 hPa.
	 */
	public Pair<Double, PressureUnit> pressure(double value, PressureUnit unit)
	{
		Pair<Double, PressureUnit> result = null;
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_PRESSURE, PressureUnit.getDefault().getString());
		PressureUnit newUnit = PressureUnit.fromString(preferenceUnit);
		
		if (newUnit != unit)
		{
			double newValue;
			
			switch(unit)
			{
				case HPA:
					newValue = (value / 0.0334211) / 1013.25;
					result = new Pair<Double, PressureUnit>(newValue, PressureUnit.INHG);
					break;
				case INHG:
					newValue = (value * 0.0334211) * 1013.25;
					result = new Pair<Double, PressureUnit>(newValue, PressureUnit.HPA);
					break;
				default:
					break;
			}
			
		}
		else
		{
			result = new Pair<Double, PressureUnit>(value, unit);
		}
		
		return result;
	}	
	
	/**
	 * Uses one factor per pair of units. For example, 10 kt with preference KM_H gives 18.52, and
	 * 10 m/s with preference KT gives 19.438.
	 */
	public Pair<Double, SpeedUnit> speed(double value, SpeedUnit unit)
	{
		Pair<Double, SpeedUnit> result = null;
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_SPEED, SpeedUnit.getDefault().getString());
		SpeedUnit newUnit = SpeedUnit.fromString(preferenceUnit);
		
		if (newUnit != unit)
		{
			double newValue = 0.0f;
			
			switch(unit)
			{
				case KM_H:
					if (newUnit == SpeedUnit.MPH)
					{
						newValue = 0.62137 * value;
					}
					if (newUnit == SpeedUnit.M_S)
					{
						newValue = 0.27778 * value;
					}
					if (newUnit == SpeedUnit.KT)
					{
						newValue = 0.53996 * value;
					}
					break;
				case MPH:
					if (newUnit == SpeedUnit.KM_H)
					{
						newValue = 1.6093 * value;
					}
					if (newUnit == SpeedUnit.M_S)
					{
						newValue = 0.44704 * value;
					}
					if (newUnit == SpeedUnit.KT)
					{
						newValue = 0.86898 * value;
					}
					break;
				case M_S:
					if (newUnit == SpeedUnit.KM_H)
					{
						newValue = 3.6 * value;
					}
					if (newUnit == SpeedUnit.MPH)
					{
						newValue = 2.2369 * value;
					}
					if (newUnit == SpeedUnit.KT)
					{
						newValue = 1.9438 * value;
					}
					break;
				case KT:
					if (newUnit == SpeedUnit.KM_H)
					{
						newValue = 1.852 * value;
					}
					if (newUnit == SpeedUnit.MPH)
					{
						newValue = 1.1508 * value;
					}
					if (newUnit == SpeedUnit.M_S)
					{
						newValue = 0.51444 * value;
					}
					break;
				default:
					break;
			}
			
			result = new Pair<Double, SpeedUnit>(newValue, newUnit);
		}
		else
		{
			result = new Pair<Double, SpeedUnit>(value, unit);
		}
		
		return result;
	}
	
	/**
	 * The conversion is built from the source unit alone. For example, 20 C gives 68 F, and 68 F
	 * gives 36 × 0.5556 = 20.0016 C, so converting back and forth drifts slightly.
	 */
	public Pair<Double, TemperatureUnit> temperature(double value, TemperatureUnit unit)
	{
		Pair<Double, TemperatureUnit> result = null;
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_TEMPERATURE, TemperatureUnit.getDefault().getString());
		TemperatureUnit newUnit = TemperatureUnit.fromString(preferenceUnit);
		
		if (newUnit != unit)
		{
			double newValue = 0.0f;
			
			switch (unit)
			{
				case C:
					// C is a source unit and F is a destination unit
					newValue = (value * 1.8) + 32.0;
					result = new Pair<Double, TemperatureUnit>(newValue, TemperatureUnit.F);
					break;
				case F:
					// F is a source unit and C is a destination unit
					newValue = (value - 32.0) * 0.5556;
					result = new Pair<Double, TemperatureUnit>(newValue, TemperatureUnit.C);
					break;
				default:
					break;
			}
		}
		else
		{
			result = new Pair<Double, TemperatureUnit>(value, unit);
		}
		
		return result;
	}
	
	/**
	 * Each source unit has one factor per target. For example, 1 MIL to M gives 1600 and 5000 M to
	 * KM gives 5.0; the returned unit is the preferred one.
	 */
	public Pair<Double, VisibilityUnit> visibility(double value, VisibilityUnit unit)
	{
		Pair<Double, VisibilityUnit> result = null;
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_VISIBILITY, VisibilityUnit.getDefault().getString());
		VisibilityUnit newUnit = VisibilityUnit.fromString(preferenceUnit);
		
		if (newUnit != unit)
		{
			double newValue = 0.0f;
			
			switch (unit)
			{
				case M:
					if (newUnit == VisibilityUnit.FT)
					{
						newValue = 3.2808 * value;
					}
					if (newUnit == VisibilityUnit.MIL)
					{
						newValue = 0.00062137 * value;
					}
					if (newUnit == VisibilityUnit.KM)
					{
						newValue = 0.001 * value;
					}
					break;
				case FT:
					if (newUnit == VisibilityUnit.M)
					{
						newValue = 0.3048 * value;
					}
					if (newUnit == VisibilityUnit.MIL)
					{
						newValue = 0.00018939 * value;
					}
					if (newUnit == VisibilityUnit.KM)
					{
						newValue = 0.0003048 * value;
					}
					break;
				case MIL:
					if (newUnit == VisibilityUnit.M)
					{
						newValue = 1600.0 * value;
					}
					if (newUnit == VisibilityUnit.FT)
					{
						newValue = 5280.0 * value;
					}
					if (newUnit == VisibilityUnit.KM)
					{
						newValue = 1.6093 * value;
					}
					break;
				case KM:
					if (newUnit == VisibilityUnit.M)
					{
						newValue = 1000.0 * value;
					}
					if (newUnit == VisibilityUnit.FT)
					{
						newValue = 3280.8 * value;
					}
					if (newUnit == VisibilityUnit.MIL)
					{
						newValue = 0.62137 * value;
					}
					break;
				default:
					break;
			}
			result = new Pair<Double, VisibilityUnit>(newValue, newUnit);
		}
		else
		{
			result = new Pair<Double, VisibilityUnit>(value, unit);
		}
		
		return result;
	}
	
	/**
	 * Rounding has no lower threshold here. M rounds down to a multiple of 50 and FT to a multiple
	 * of 100, so anything under one step becomes 0. For example, 4830 m gives 4800. KM and MIL
	 * are returned unrounded, as their values lie below one such step.
	 */
	public Pair<Double, VisibilityUnit> visibility(double value, VisibilityUnit unit, boolean splash)
	{
		
		Pair<Double, VisibilityUnit> result = visibility(value, unit);
		if (splash)
		{
			int round = 0;
			switch (result.second)
			{
				case M:
					// Math.round returns a long, so the division truncates before the multiply;
					// for example, 49 m becomes 0.
					round = ((int)(Math.round(result.first) / 50))*50;
					break;
				case KM:
				case MIL:
					return result;
				case FT:
					// For example, 3280.8 ft rounds to 3281, then 3281 / 100 = 32, giving 3200.
					round = ((int)(Math.round(result.first) / 100))*100;
					break;
			}
			
			round = (round/10) * 10;
			result = new Pair<Double, VisibilityUnit>(Double.valueOf(round), result.second);
		}
		
		return result;
	}
	
	/**
	 * Picks a 12-hour pattern with an am/pm marker for C12H and a 24-hour pattern otherwise; the
	 * formatter created first is replaced in both branches.
	 */
	public String clock(Calendar calendar)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm zzz");
		
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_CLOCK, ClockUnit.getDefault().getString());
		ClockUnit newUnit = ClockUnit.fromString(preferenceUnit);
		switch(newUnit)
		{
			case C12H:
				// KK counts hours 0 to 11, so 12:05 UTC prints as 00:05 PM.
				formatter = new SimpleDateFormat("yyyy/MM/dd KK:mm aa z");
				break;
			default:
				formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm z");
				break;
		}
		
		// Setting the zone after choosing the pattern makes the output UTC whatever zone the
		// Calendar carries.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * Gives a shorter day, month and time text in UTC, and follows the clock preference the same
	 * way clock does.
	 */
	public String widgetDate(Calendar calendar)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
		
		String preferenceUnit = mPrefs.getString(SettingsKeys.KEY_UNITS_CLOCK, ClockUnit.getDefault().getString());
		ClockUnit newUnit = ClockUnit.fromString(preferenceUnit);
		switch(newUnit)
		{
			case C12H:
				formatter = new SimpleDateFormat("dd MMM KK:mm aa");
				break;
			default:
				formatter = new SimpleDateFormat("dd MMM HH:mm");
				break;
		}
		
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * Splits each string into digit runs, each ended by a non-digit: the first run is degrees, the
	 * second minutes, the third seconds. The last separator decides the sign. For example,
	 * "51-28N" gives 51 + 28/60 = 51.4667, and "000-27W" gives -0.45. Digits after the last
	 * separator are dropped, and a separator with no digits before it makes parseDouble throw
	 * NumberFormatException.
	 */
	public static Pair<Double, Double> convertCoordinates(String latitude, String longitude)
	{
		Double lat = 0.0;
		Double lgt = 0.0;
		
		// Trimming keeps leading or trailing spaces from counting as separators; a leading space
		// would parse an empty run and throw.
		latitude = latitude.trim();
		longitude = longitude.trim();
		
		int cnt = 0;
		char hemisphere = ' ';
		
		String digits = "";
		for(char c : latitude.toCharArray())
		{
			if(Character.isDigit(c))
				digits += c;
			else
			{
				hemisphere = c;
				cnt++;
				
				if(cnt == 1)
				{
					lat = Double.parseDouble(digits);
					digits = "";
				}
				if(cnt == 2)
				{
					double minComp = Double.parseDouble(digits);
					lat += minComp / 60.0;
					digits = "";
				}
				if(cnt == 3)
				{
					double secComp = Double.parseDouble(digits);
					lat += secComp / 3600.0;
					digits = "";
				}
			}
		}
		// Only S or s negates the latitude; any other final separator, N included, leaves it
		// positive.
		if(hemisphere == 'S' || hemisphere == 's')
			lat *= -1.0;
		
		// The digit buffer and counter are reset so longitude parsing starts clean.
		digits = "";
		cnt = 0;
		for(char c : longitude.toCharArray())
		{
			if(Character.isDigit(c))
				digits += c;
			else
			{
				hemisphere = c;
				cnt++;
				
				if(cnt == 1)
				{
					lgt = Double.parseDouble(digits);
					digits = "";
				}
				if(cnt == 2)
				{
					double minComp = Double.parseDouble(digits);
					lgt += minComp / 60.0;
					digits = "";
				}
				if(cnt == 3)
				{
					double secComp = Double.parseDouble(digits);
					lgt += secComp / 3600.0;
					digits = "";
				}
			}
		}
		if(hemisphere == 'W' || hemisphere == 'w')
			lgt *= -1.0;
		
		return new Pair<Double, Double>(lat, lgt);
	}
}
