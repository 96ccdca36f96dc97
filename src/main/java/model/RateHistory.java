package model;

/**
 * One day of a currency's rate history: the day as yyyyMMdd, the rate in units per 1 USD. The rate
 * is replaced when a later entry of the same day arrives.
 */
public class RateHistory {
    private final String date;
    private double rate;

    public RateHistory(String date, double rate) {
        this.date = date;
        this.rate = rate;
    }

    public String getDate() {
        return date;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
