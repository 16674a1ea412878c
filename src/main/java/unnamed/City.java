package unnamed;

/** A city or country name (places.getCityById / getCountryById). */
public final class City {
	public String name;
}
