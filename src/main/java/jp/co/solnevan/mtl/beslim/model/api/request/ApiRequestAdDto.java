package jp.co.solnevan.mtl.beslim.model.api.request;

/*
 * ドロワーおよびお知らせのトップに表示する広告コンテンツAPI
 */
public class ApiRequestAdDto extends ApiRequestDto {
}
