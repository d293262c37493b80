/*
 * One recommended-app entry; every field, including the publish and end dates and the is_new flag,
 * stays a raw string with no parsing here.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

public class RecommendAppDto {

    public String publish_date;

    public String gender;

    public String is_new;

    public String app_name;

    public String package_name;

    public String app_install_url;

    public String url_scheme;

    public String icon_image;

    public String description;

    public String end_date;

}
