package oracle.panama.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UserCookiesTest
{
    @Test
    void cookiesAreKeptPerDomainAndPath()
    {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("www.example.com", "/shop/cart", "site=1; domain=.example.com; path=/");
        cookies.parseSetCookieHeader("www.example.com", "/shop/cart", "cart=7");
        cookies.parseSetCookieHeader("www.example.com", "/", "pay=card; path=/pay; secure");
        // no path attribute: the request path is the cookie's path
        assertEquals(" cart=7; site=1", cookies.getCookieHeader("www.example.com", "/shop/cart", false));
        assertEquals(" site=1", cookies.getCookieHeader("www.example.com", "/news", false));
        // a domain cookie reaches the other hosts of its domain, a host cookie does not
        assertEquals(" site=1", cookies.getCookieHeader("shop.example.com", "/shop/cart", false));
        assertEquals("", cookies.getCookieHeader("www.example.org", "/", false));
        // secure cookies go over secure connections only
        assertEquals(" site=1", cookies.getCookieHeader("www.example.com", "/pay", false));
        assertEquals(" pay=card; site=1", cookies.getCookieHeader("www.example.com", "/pay", true));
        // a domain attribute naming a whole top-level domain is refused
        cookies.parseSetCookieHeader("www.example.com", "/", "evil=1; domain=.com");
        assertEquals("", cookies.getCookieHeader("www.other.com", "/", false));
    }

    @Test
    void flagAttributesWithoutValueAreSkipped()
    {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("www.example.com", "/", "sid=1; HttpOnly");
        cookies.parseSetCookieHeader("www.example.com", "/", "pref=2; HttpOnly; path=/shop");
        assertEquals(" pref=2; sid=1", cookies.getCookieHeader("www.example.com", "/shop", false));
        assertEquals(" sid=1", cookies.getCookieHeader("www.example.com", "/news", false));
    }

    @Test
    void expiryInTheUsualDateFormatIsRead()
    {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("host.example.com", "/", "a=1; expires=Fri, 31 Dec 2099 23:59:59 GMT");
        cookies.parseSetCookieHeader("host.example.com", "/", "b=2");
        cookies.parseSetCookieHeader("host.example.com", "/", "a=gone; expires=Thu, 01 Jan 1970 00:00:01 GMT");
        assertEquals(" b=2", cookies.getCookieHeader("host.example.com", "/", false));
    }

    @Test
    void expiredCookiesAreDropped()
    {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("host.example.com", "/", "a=1; expires=Fri, 31-Dec-2099 23:59:59 GMT, b=2");
        assertEquals(" a=1; b=2", cookies.getCookieHeader("host.example.com", "/", false));
        // the server expires a: the stored cookie goes, and an expired cookie is never stored
        cookies.parseSetCookieHeader("host.example.com", "/", "a=gone; expires=Thu, 01-Jan-1970 00:00:01 GMT");
        cookies.parseSetCookieHeader("host.example.com", "/", "c=3; expires=Thu, 01-Jan-1970 00:00:01 GMT");
        assertEquals(" b=2", cookies.getCookieHeader("host.example.com", "/", false));
        // a domain cookie, set with the leading dot, is replaced and expired the same way
        cookies.parseSetCookieHeader("host.example.com", "/", "d=1; domain=.example.com; path=/");
        cookies.parseSetCookieHeader("host.example.com", "/", "d=2; domain=.example.com; path=/");
        assertEquals(" d=2; b=2", cookies.getCookieHeader("host.example.com", "/", false));
        cookies.parseSetCookieHeader("host.example.com", "/", "d=x; domain=.example.com; path=/; expires=Thu, 01-Jan-1970 00:00:01 GMT");
        assertEquals(" b=2", cookies.getCookieHeader("host.example.com", "/", false));
    }
}
